/*
 * Performs HTTP requests without blocking the caller: each sendRequest call starts a new thread
 * that opens the connection, applies the optional JSON headers, writes the optional body, and
 * reads the reply. The result always goes to the IABCallback, on that worker thread and never on
 * the caller's thread, so the callback must hand any results back to the thread that needs them.
 * No state is shared between requests apart from the one stateless instance.
 */
package com.solsatra.android2d.iap.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the IAP's requests to its servers, each on its own thread.
 */
public class IABRequestHandler {
    private static final IABRequestHandler instance = new IABRequestHandler();

    public static IABRequestHandler getInstance() {
        return instance;
    }

    /** Posts content (a GET when it is empty) with the headers of headersJson; the answer goes to callback. */
    public void sendRequest(final String url, final String content, final String headersJson, final IABCallback callback) {
        // There is one thread per request and no pool or queue, so parallel calls run at the same
        // time and their callbacks can arrive in any order.
        new Thread(new Runnable() {
            public void run() {
                int code = -1;
                String body = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    if (headersJson != null && headersJson.length() > 0) {
                        // A headers text that is not a JSON object, or a header value that is not
                        // a string, throws here and the request ends with code -1.
                        JSONObject headers = new JSONObject(headersJson);
                        for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            connection.setRequestProperty(key, headers.getString(key));
                        }
                    }
                    if (content != null && content.length() > 0) {
                        // Turning on output and writing a body makes HttpURLConnection send a POST
                        // instead of its default GET.
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(content.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // getInputStream throws for codes of 400 and above, so the error stream is
                    // read for them; it may be null, which leaves the body "".
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        body = new String(SUtils.readAll(in), StandardCharsets.UTF_8);
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure, such as a timeout, bad URL, bad headers or read error, is
                    // reported as -1, even if the server had already sent a status code.
                    code = -1;
                }
                // Reached on every path, so each request gets exactly one callback.
                callback.onResponse(code, body);
            }
        }).start();
    }
}
