// Stand-in for the game's shop server (feed, item images, purchases, limits, HK services list, managed items):
// a small HTTP server on this machine that computes its answers from the requests and its data in stubs/data/.
// Being the billing side of the purchases, it answers unpaid (402) unless a test's own call to setPaid pays one.
package com.solsatra.shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18642;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;
    /** Data folder, relative to the working directory (the project root); system property "shopserver.data" overrides it. */
    public static final String DATA_DIR = "stubs/data";

    private static ShopServer instance;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<JSONObject> purchases = new ArrayList<>();
    private static final List<String> paid = new ArrayList<>();

    private ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once (later calls return the running instance). */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot serve on " + HOST + ":" + PORT, e);
            }
        }
        return instance;
    }

    public void stop() {
        synchronized (ShopServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        server.stop(0);
        executor.shutdown();
    }

    /** For tests only: the next purchase of this content id (of a VB gamer request: this phone number) is paid. */
    public static synchronized void setPaid(String contentIdOrPhone) {
        paid.add(contentIdOrPhone);
    }

    private static synchronized boolean takePaid(String contentIdOrPhone) {
        return paid.remove(contentIdOrPhone);
    }

    /** The purchases the server took, oldest first. */
    public synchronized List<JSONObject> purchases() {
        return new ArrayList<>(purchases);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (path.equals("/beta/limit") || path.equals("/beta/checklimit")) {
                path = path.substring(5);
            }
            if (path.equals("/feed")) {
                feed(ex, query);
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring(8));
            } else if (path.equals("/purchase") && post) {
                purchase(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (path.equals("/purchase")) {
                order(ex, query.get("order_id"));
            } else if (path.equals("/limit")) {
                limit(ex, query);
            } else if (path.equals("/checklimit") || path.equals("/wplimit")) {
                String app = ex.getRequestHeaders().getFirst("X-App");
                boolean known = app == null ? path.equals("/wplimit") : app.equals(gameCode());
                limitsInfo(ex, known);
            } else if (path.equals("/hkservices")) {
                hkServices(ex);
            } else if (path.equals("/managed") && post) {
                Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                form.putAll(query);
                managed(ex, form);
            } else if (path.equals("/managed")) {
                reply(ex, 200, new JSONObject().put("contents", new JSONArray(distinct("content_id", null, null))));
            } else {
                reply(ex, 404, new JSONObject().put("error", "not found"));
            }
        } catch (Exception e) {
            try {
                reply(ex, 500, new JSONObject().put("error", String.valueOf(e)));
            } catch (Exception ignored) {
                // the client went away or the answer could not be built
            }
        } finally {
            ex.close();
        }
    }

    private void feed(HttpExchange ex, Map<String, String> query) throws Exception {
        JSONObject data = readJson("feed.json");
        if (!data.optString("game").equals(query.get("game"))) {
            reply(ex, 404, new JSONObject().put("error", "unknown game"));
            return;
        }
        long now = System.currentTimeMillis();
        JSONObject feed = data.getJSONObject("feed");
        feed.put("server_time", String.valueOf(now));
        JSONObject profile = feed.getJSONObject("profile");
        profile.put("limit_url", url(profile.optString("limit_url")));
        profile.getJSONObject("promo").put("end_time", String.valueOf(now + data.getLong("promo_seconds") * 1000L));
        JSONArray items = profile.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("image", url(item.optString("image")));
        }
        reply(ex, 200, feed);
    }

    private void image(HttpExchange ex, String name) throws Exception {
        Path file = dataDir().resolve("images").resolve(name);
        if (!name.matches("[A-Za-z0-9_.-]+\\.png") || !Files.isRegularFile(file)) {
            reply(ex, 404, new JSONObject().put("error", "no image " + name));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    // The body is {"billing", "order_id", "data"}: data is the item's request JSON, or the phone
    // number of a vbgamer request; unpaid ones are refused (402). {"confirm": transaction id} confirms a delivery.
    private void purchase(HttpExchange ex, String body) throws Exception {
        JSONObject request = parse(body);
        if (request.has("confirm")) {
            JSONObject taken = find("transaction_id", request.optString("confirm"));
            if (taken != null) {
                taken.put("confirmed", true);
            }
            reply(ex, taken == null ? 404 : 200, new JSONObject().put("status", taken == null ? "unknown" : "confirmed"));
            return;
        }
        String data = request.optString("data");
        JSONObject order = parse(data);
        JSONObject item = findItem(order.optString("content_id"));
        String price = item == null ? null : item.getJSONObject("billing").optString("price");
        boolean phone = "vbgamer".equals(request.optString("billing")) && data.matches("\\+?[0-9]{8,15}");
        if ((!phone && (price == null || !samePrice(price, order.optString("price")))) || !takePaid(phone ? data : item.optString("content_id"))) {
            reply(ex, 402, new JSONObject().put("status", "refused"));
            return;
        }
        JSONObject taken = new JSONObject()
                .put("order_id", request.optString("order_id"))
                .put("billing", request.optString("billing"))
                .put("content_id", phone ? "" : item.optString("content_id"))
                .put("sku", phone ? "" : item.optString("sku"))
                .put("type", phone ? "vbgamer" : item.optString("type"))
                .put("user", phone ? data : order.optString("unlock_code"))
                .put("credential", header(ex, "X-Credential"))
                .put("device", device(ex))
                .put("price", phone ? "0" : price);
        synchronized (this) {
            taken.put("transaction_id", "T" + (purchases.size() + 1));
            purchases.add(taken);
        }
        reply(ex, 200, new JSONObject().put("status", "ok").put("transaction_id", taken.getString("transaction_id")));
    }

    // Whether the server took an order: what a pending purchase's check asks.
    private void order(HttpExchange ex, String orderId) throws Exception {
        JSONObject taken = orderId == null || orderId.isEmpty() ? null : find("order_id", orderId);
        if (taken == null) {
            reply(ex, 404, new JSONObject().put("status", "unknown"));
        } else {
            reply(ex, 200, new JSONObject().put("status", "delivered").put("transaction_id", taken.optString("transaction_id")));
        }
    }

    private synchronized JSONObject find(String key, String value) {
        for (JSONObject p : purchases) {
            if (p.optString(key).equals(value)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void limit(HttpExchange ex, Map<String, String> query) throws Exception {
        String param = query.get("data");
        String[] fields = param == null ? new String[0] : param.split("\\|", -1);
        double price;
        try {
            price = Double.parseDouble(fields[2]);
        } catch (Exception e) {
            price = Double.NaN;
        }
        if (param == null || !hex("MD5", param).equalsIgnoreCase(query.get("hash")) || Double.isNaN(price)) {
            reply(ex, 400, new JSONObject().put("code", "400").put("message", "bad data or hash"));
            return;
        }
        JSONObject limits = readJson("limits.json");
        String user = fields[fields.length - 1];
        int code = price > limits.getDouble("max_price") + 1e-9 ? 403
                : purchasesOf(user) >= limits.getInt("max_purchases") ? 429 : 200;
        reply(ex, code, code == 200 ? new JSONObject().put("code", "0") : limitAnswer(limits).put("code", String.valueOf(code)));
    }

    private void limitsInfo(HttpExchange ex, boolean known) throws Exception {
        JSONObject limits = readJson("limits.json");
        if (known) {
            reply(ex, 200, limitAnswer(limits).put("limit", String.valueOf(limits.getDouble("max_price"))));
        } else {
            reply(ex, 403, limitAnswer(limits).put("code", "403").put("message", "unknown game"));
        }
    }

    private void hkServices(HttpExchange ex) throws Exception {
        JSONObject data = readJson("hkservices.json");
        JSONArray names = data.getJSONArray("services");
        JSONArray hashes = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            hashes.put(hex("SHA-256", names.getString(i) + data.getString("salt")));
        }
        reply(ex, 200, new JSONObject().put("services", hashes));
    }

    private void managed(HttpExchange ex, Map<String, String> form) throws Exception {
        if (!gameCode().equals(form.get("game"))) {
            reply(ex, 400, new JSONObject().put("error", "unknown game"));
            return;
        }
        String credential = form.get("fed_credentials");
        if (credential == null || credential.isEmpty()) {
            credential = header(ex, "X-Credential");
        }
        // The player's own purchases: those under the credential, or without one, those of this device.
        String who = credential.isEmpty() ? device(ex) : credential;
        String by = credential.isEmpty() ? "device" : "credential";
        reply(ex, 200, new JSONObject().put("items", new JSONArray(who.equals("|") ? List.of() : distinct("sku", by, who))));
    }

    // The limit server's message, next transaction time (epoch ms, now + the wait) and seconds to wait.
    private static JSONObject limitAnswer(JSONObject limits) throws Exception {
        long seconds = limits.getLong("seconds_before_next_transaction");
        return new JSONObject().put("message", limits.optString("message"))
                .put("next_transaction_time", String.valueOf(System.currentTimeMillis() + seconds * 1000L))
                .put("seconds_before_next_transaction", String.valueOf(seconds));
    }

    private JSONObject findItem(String contentId) throws Exception {
        JSONArray items = readJson("feed.json").getJSONObject("feed").getJSONObject("profile").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("content_id").equals(contentId)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private int purchasesOf(String user) {
        int n = 0;
        for (JSONObject p : purchases()) {
            n += p.optString("user").equals(user) ? 1 : 0;
        }
        return n;
    }

    // The distinct values of one key over the purchases (all of them, or those whose field "by" is "who").
    private List<String> distinct(String key, String by, String who) {
        Set<String> values = new LinkedHashSet<>();
        for (JSONObject p : purchases()) {
            if (by == null || who.equals(p.optString(by))) {
                values.add(p.optString(key));
            }
        }
        return new ArrayList<>(values);
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    // The device ids a request names (IMEI and HDIDFV headers); "|" when it names none.
    private static String device(HttpExchange ex) {
        return header(ex, "X-IMEI") + "|" + header(ex, "X-HDIDFV");
    }

    private static boolean samePrice(String a, String b) {
        try {
            return Math.abs(Double.parseDouble(a) - Double.parseDouble(b)) < 0.005;
        } catch (Exception e) {
            return false;
        }
    }

    private static String gameCode() throws Exception {
        return readJson("feed.json").optString("game");
    }

    private static String url(String path) {
        return path.startsWith("http") ? path : BASE_URL + (path.startsWith("/") ? "" : "/") + path;
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("shopserver.data", DATA_DIR));
    }

    private static JSONObject readJson(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataDir().resolve(name)), StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
