// Stand-in for the store's connector module (the server the app talks to), used by the tests and
// by the README's start command. This file holds the HTTP server, authentication and dispatch.
package connector;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the connector module on 127.0.0.1: {@code <any base>/index.php?route=module/mobileassistantconnector}
 * and {@code <any base>/mobile-bridge.php?mob=1}, plus generated product images at {@code <base>/img/<id>.png}.
 */
public final class ConnectorServer {
    static final String ROUTE = "module/mobileassistantconnector";
    private static final Pattern IMAGE = Pattern.compile(".*/img/(\\d+)(_large)?\\.png");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Store store;
    private final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> pushRegistrations = new ArrayList<>();

    private ConnectorServer(int port, String dataPath) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        store = Store.load(dataPath);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on the given port (0 = any free port) with the data file from {@link #defaultDataPath()}. */
    public static ConnectorServer start(int port) throws IOException {
        return start(port, defaultDataPath());
    }

    public static ConnectorServer start(int port, String dataPath) throws IOException {
        return new ConnectorServer(port, dataPath);
    }

    /** System property {@code connector.data}, else {@code stubs/connector/store.json} (relative to the working dir). */
    public static String defaultDataPath() {
        return System.getProperty("connector.data", "stubs/connector/store.json");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example {@code http://127.0.0.1:8765/}: the site URL to enter in the app. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The module-mode URL the app builds from {@link #baseUrl()}. */
    public String moduleUrl() {
        return baseUrl() + "index.php?route=" + ROUTE;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Changes the module_version that get_version and get_store_stats report (e.g. "0" for "update required"). */
    public void setModuleVersion(String version) {
        store.moduleVersion = version;
    }

    /** The push registrations sent by push_notification_settings, each a copy of its stored fields. */
    public List<Map<String, String>> pushRegistrations() {
        synchronized (store) {
            List<Map<String, String>> r = new ArrayList<>();
            for (Map<String, String> m : pushRegistrations) r.add(new LinkedHashMap<>(m));
            return r;
        }
    }

    /** The current status id of an order, or null if there is no such order. */
    public String orderStatus(String orderId) {
        return store.orderStatus(orderId);
    }

    public List<String> trackingNumbers(String orderId) {
        return store.orderField(orderId, "tracking", "number");
    }

    /** The history comments of an order, oldest first (as stored, i.e. after decoding). */
    public List<String> orderComments(String orderId) {
        return store.orderField(orderId, "history", "comment");
    }

    /** The hash the connector accepts: lowercase hex md5 or sha256 of login + md5hex(password). */
    public static String authHash(String login, String password, boolean sha256) {
        return Store.hex(sha256 ? "SHA-256" : "MD5", login + Store.hex("MD5", password));
    }

    // ------------------------------------------------------------------ HTTP

    private record Reply(int code, String type, byte[] body) {
        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int code, String s) {
            return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("error", "internal error: " + e);
            reply = new Reply(500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(reply.code(), head ? -1 : reply.body().length);
        if (!head) ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Matcher img = IMAGE.matcher(path);
        if (img.matches()) {
            return new Reply(200, "image/png", png(Integer.parseInt(img.group(1)), img.group(2) != null ? 256 : 64));
        }
        boolean module = path.endsWith("/index.php") && ROUTE.equals(query.get("route"));
        boolean bridge = path.endsWith("/mobile-bridge.php");
        if (!module && !bridge) return Reply.text(404, "not found");
        query.remove(module ? "route" : "mob");

        Map<String, String> params = new LinkedHashMap<>(query);
        params.putAll(readBody(ex));
        if (params.isEmpty()) return Reply.text(200, "ok"); // plain GET: connector type detection

        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port();
        String base = "http://" + host + path.substring(0, path.lastIndexOf('/') + 1);
        synchronized (store) {
            return dispatch(params, base);
        }
    }

    private Reply dispatch(Map<String, String> p, String base) {
        String denied = authenticate(p);
        if (denied != null) return Reply.text(200, denied);
        String fn = p.getOrDefault("call_function", "").trim();
        Store.Call call = store.new Call(p, base);
        JsonObject r = new JsonObject();
        switch (fn) {
            case "get_version":
                return versionReply();
            case "test_config":
                // As the get_version fallback (and in bridge mode) it carries only the login fields.
                if (!p.containsKey("store_id") && !p.containsKey("check_permission") && !p.containsKey("app_ver_code")) {
                    return versionReply();
                }
                r.addProperty("test", 1);
                r.addProperty("title", title(call));
                if ("get_order_pdf".equals(p.get("check_permission"))) r.addProperty("permission_granted", 1);
                return Reply.json(r);
            case "get_store_title":
                r.addProperty("test", 1);
                r.addProperty("title", title(call));
                return Reply.json(r);
            case "get_order_pdf": {
                List<OrderPdf.Line> lines = call.pdfLines();
                if (lines == null) return Reply.json(call.error("order not found"));
                return new Reply(200, "application/pdf", OrderPdf.render(lines));
            }
            case "push_notification_settings":
                return Reply.json(savePush(p));
            case "delete_push_config":
                pushRegistrations.removeIf(m -> samePush(m, p));
                return Reply.json(call.success());
            default:
                // A module older than the app's minimum (version 1) refuses data calls with this word.
                String digits = store.moduleVersion == null ? "" : store.moduleVersion.replaceAll("\\D", "");
                if (digits.isEmpty() || Long.parseLong(digits) < 1) return Reply.text(200, "old_module");
                JsonElement data = call.run(fn);
                return Reply.json(data != null ? data : call.error("unknown call_function"));
        }
    }

    /**
     * Returns null when the request is authenticated, else the status word to answer with. A hash
     * is always checked, as a store checks the login whenever it is given one; a request without
     * one is taken on its session key.
     */
    private String authenticate(Map<String, String> p) {
        String key = p.get("key"), hash = p.get("hash");
        if (!Store.empty(hash)) return store.checkHash(hash) ? null : "auth_error";
        if (!Store.empty(key) && sessionKeys.contains(key)) return null;
        return Store.empty(key) ? "auth_error" : "bad_session_key";
    }

    private Reply versionReply() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        StringBuilder key = new StringBuilder();
        for (byte b : k) key.append(String.format("%02x", b));
        sessionKeys.add(key.toString());
        JsonObject r = new JsonObject();
        r.addProperty("module_version", store.moduleVersion);
        r.addProperty("session_key", key.toString());
        r.addProperty("cart_version", store.cartVersion);
        return Reply.json(r);
    }

    /** The selected store group's name, or the store title for "all stores". */
    private String title(Store.Call call) {
        String name = call.storeId == null ? "" : store.storeName(call.storeId);
        return name.isEmpty() ? store.title : name;
    }

    private static final List<String> PUSH_FIELDS = List.of("registration_id", "app_connection_id", "push_new_order",
            "push_new_customer", "push_order_statuses", "store_id", "currency_code", "device_unique_id");

    private static boolean samePush(Map<String, String> m, Map<String, String> p) {
        return m.get("registration_id").equals(p.getOrDefault("registration_id", ""))
                && m.get("app_connection_id").equals(p.getOrDefault("app_connection_id", ""));
    }

    private JsonObject savePush(Map<String, String> p) {
        JsonObject r = new JsonObject();
        if (Store.empty(p.get("registration_id"))) {
            r.addProperty("error", "registration_id is required");
            return r;
        }
        Map<String, String> reg = new LinkedHashMap<>();
        for (String f : PUSH_FIELDS) if (p.containsKey(f) || f.startsWith("push_")) reg.put(f, p.getOrDefault(f, "").trim());
        reg.putIfAbsent("app_connection_id", "");
        pushRegistrations.removeIf(m -> samePush(m, reg));
        pushRegistrations.add(reg);
        r.addProperty("success", "true");
        return r;
    }

    // ------------------------------------------------------------------ parameters

    /** Parses a urlencoded string; a value that cannot be decoded is kept as it came. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    /** URL-decodes s; a value that cannot be decoded is kept as it came. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Form fields of an urlencoded or multipart body. */
    private static Map<String, String> readBody(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return parseForm(new String(body, StandardCharsets.UTF_8).trim());
        }
        Map<String, String> m = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) return m;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            m.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A small square product picture: a disc in a colour picked from the product id. */
    private static byte[] png(int id, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int color = java.awt.Color.HSBtoRGB((id * 0.161f) % 1f, 0.6f, 0.85f);
        double c = (size - 1) / 2.0, radius = size * 0.4;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean in = Math.hypot(x - c, y - c) <= radius;
                img.setRGB(x, y, in ? color : 0xF2F2F2);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ command line

    /** Port: system property connector.port, else env CONNECTOR_PORT, else the first argument, else 8765. */
    public static void main(String[] args) throws IOException {
        String port = System.getProperty("connector.port");
        if (Store.empty(port)) port = System.getenv("CONNECTOR_PORT");
        if (Store.empty(port) && args.length > 0) port = args[0];
        ConnectorServer server = start(Store.empty(port) ? 8765 : Integer.parseInt(port.trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Connector stand-in listening on " + server.baseUrl());
        System.out.println("Module URL: " + server.moduleUrl());
    }
}
