/*
 * Runs one IAP server request at a time, as a GET that never blocks the caller. send records which
 * request is pending and clears done, and onResponse stores the status and the parsed JSON and
 * then sets done to that request. The game polls the matching is*Done method and then reads
 * getResponseCode and getResponseValue. Starting a new request before the previous one finishes
 * leaves done tied to whatever response arrives next.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IAPLib;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The IAP server client: one request at a time, polled with its is*Done call.
 */
public class XPlayer implements IABCallback {
    /**
     * Request ids stored in pending and done; 0 in done means no request has finished.
     */
    private static final int LIMIT = 1;
    private static final int HK_SERVICES = 2;
    private static final int MANAGED_CONTENTS = 3;

    private final Device device;
    private final boolean sendDeviceInfo;
    /**
     * Volatile because onResponse runs on the request thread while the game thread polls.
     */
    private volatile int pending = 0;
    private volatile int done = 0;
    private int responseCode = -1;
    private JSONObject response = new JSONObject();

    public XPlayer(Device device, boolean sendDeviceInfo) {
        this.device = device;
        this.sendDeviceInfo = sendDeviceInfo;
    }

    public void sendLimitRequest(String url, String md5Param) {
        String hash = "";
        try {
            // The MD5 of the raw parameter, in hex. If the digest fails, hash stays "" and the
            // request is still sent.
            hash = XXTEA.GetHexString(MessageDigest.getInstance("MD5").digest(md5Param.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
        }
        // Uses "?" or "&" depending on whether the URL already has a query.
        send(LIMIT, url + (url.indexOf('?') < 0 ? "?" : "&") + "data=" + IAPLib.encodeString(md5Param) + "&hash=" + hash);
    }

    public boolean isLimitRequestDone() {
        return done == LIMIT;
    }

    public void requestHKServices(String url) {
        send(HK_SERVICES, url);
    }

    public boolean isHKServicesDone() {
        return done == HK_SERVICES;
    }

    public void requestManagedContents(String url) {
        send(MANAGED_CONTENTS, url);
    }

    public boolean isManagedContentsDone() {
        return done == MANAGED_CONTENTS;
    }

    /** 0 when the server answered 200, else its HTTP code (-1 when unreachable). */
    public int getResponseCode() {
        return responseCode == 200 ? 0 : responseCode;
    }

    public String getResponseValue(String name) {
        return response.optString(name, null);
    }

    private void send(int request, String url) {
        pending = request;
        done = 0;
        if (sendDeviceInfo) {
            // Appended to every request URL, using the same rule for "?" or "&".
            url += (url.indexOf('?') < 0 ? "?" : "&") + "mcc=" + device.getMcc() + "&mnc=" + device.getMnc() + Device.getDeviceParams();
        }
        IABRequestHandler.getInstance().sendRequest(url, "", "", this);
    }

    public void onResponse(int code, String body) {
        responseCode = code;
        try {
            // A body that is not JSON, such as "" after a failure, throws before the assignment,
            // so the previous response stays readable.
            response = new JSONObject(body);
            // Only a successful services reply adds to IAPLib.hkServices; nothing here clears that
            // collection first.
            if (pending == HK_SERVICES && code == 200) {
                JSONArray services = response.getJSONArray("services");
                for (int i = 0; i < services.length(); i++) {
                    IAPLib.hkServices.add(services.getString(i));
                }
            }
        } catch (Exception e) {
        }
        // Written last, so a poller that sees done, a volatile field, also sees the responseCode
        // and response written before it.
        done = pending;
    }
}
