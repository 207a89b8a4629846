package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the print shop's server (not the real one): the JDK's HttpServer on 127.0.0.1, the
 * state in memory, seeded from standin/seed.json. Every path answers a form POST with the envelope
 * {"success", "message": [..], "result"}. Each area registers its endpoints in its own XxxEndpoints
 * class; requests are handled one at a time.
 */
public class StandInServer {

    /** One endpoint: gets the posted form fields, returns "result" or throws Refusal. */
    public interface Endpoint {
        Object handle(Map<String, String> form) throws Exception;
    }

    /** An answer with success == false and the given message (and code, e.g. 403). */
    public static class Refusal extends Exception {
        public final int code;
        /** "result" of the refusal (e.g. the address a 403 asks to confirm), or null. */
        public Object result;

        public Refusal(int code, String message, Object result) {
            this(code, message);
            this.result = result;
        }

        public Refusal(String message) {
            this(0, message);
        }

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static StandInServer instance;

    /** The seeded state; endpoints read and change it. */
    public final JSONObject state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Set<String> unreachable = new HashSet<>();
    private final HttpServer http;

    private StandInServer() throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            state = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        AccountEndpoints.register(this);
        CartEndpoints.register(this);
        OrderEndpoints.register(this);
        ProductEndpoints.register(this);
        AskPriceEndpoints.register(this);
        TicketEndpoints.register(this);
        PaymentEndpoints.register(this);
        PageEndpoints.register(this);
        PriceEndpoints.register(this);
        HomeEndpoints.register(this);
        RegisterEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.createContext("/uploads/", this::serveFile);
        http.start();
    }

    /** Starts the server once per JVM and points the app at it (system property talsatra.base_url). */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("talsatra.base_url", instance.baseUrl());
        }
        return instance;
    }

    public static void main(String[] args) {
        System.out.println("Stand-in print shop server: " + start().baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** path as the app names it, e.g. "user/login". */
    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /**
     * Requests to these paths get no answer until the next call: the connection is closed, as when the
     * network fails. No paths makes every path answer again.
     */
    public synchronized void unreachable(String... paths) {
        unreachable.clear();
        unreachable.addAll(Arrays.asList(paths));
    }

    /** A new token for the user; later requests find the user by it. */
    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    /** The user the form's token belongs to. */
    public synchronized JSONObject user(Map<String, String> form) throws Refusal {
        Integer userId = tokens.get(form.get("token"));
        JSONObject user = userId == null ? null : find("users", userId);
        if (user == null) throw new Refusal(401, "ابتدا وارد حساب کاربری خود شوید");
        return user;
    }

    /** The item with this id in the state's list, or null. */
    public synchronized JSONObject find(String list, int id) {
        return find(state.optJSONArray(list), id);
    }

    /** The item with this id in the array, or null. */
    public static JSONObject find(JSONArray items, int id) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optInt("id") == id) return items.optJSONObject(i);
        }
        return null;
    }

    /** The user's entries of the state's list, newest (highest id) first. */
    public synchronized List<JSONObject> userItems(String list, Map<String, String> form) throws Exception {
        int userId = user(form).getInt("id");
        JSONArray items = state.optJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = items == null ? -1 : items.length() - 1; i >= 0; i--) {
            if (items.getJSONObject(i).getInt("user_id") == userId) found.add(items.getJSONObject(i));
        }
        return found;
    }

    /** Adds the item to the state's list under the next free id and returns that id. */
    public synchronized int add(String list, JSONObject item) throws Exception {
        JSONArray items = state.optJSONArray(list);
        if (items == null) state.put(list, items = new JSONArray());
        int id = 1;
        for (int i = 0; i < items.length(); i++) id = Math.max(id, items.getJSONObject(i).optInt("id") + 1);
        item.put("id", id);
        items.put(item);
        return id;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        JSONObject envelope = new JSONObject();
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (unreachable.contains(path)) {
                exchange.close();
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            envelope.put("message", new JSONArray());
            if (endpoint == null) {
                status = 404;
                refuse(envelope, 404, "آدرس درخواست نامعتبر است: " + path);
            } else {
                Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
                form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                try {
                    Object result = endpoint.handle(form);
                    envelope.put("success", true);
                    envelope.put("result", result == null ? JSONObject.NULL : result);
                } catch (Refusal refusal) {
                    refuse(envelope, refusal.code, refusal.getMessage());
                    if (refusal.result != null) envelope.put("result", refusal.result);
                }
            }
        } catch (Exception e) {
            status = 500;
            try {
                refuse(envelope, 500, "خطای سرور: " + e);
            } catch (Exception ignored) {
                // the envelope keeps what it had
            }
        }
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A file the app loads (pictures, the price-list file): standin/files/<path> as it is, else a file
     * uploaded here (state "uploads") at the url its upload answered with; 404 when neither.
     */
    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/files" + path)) {
            body = in != null ? readAll(in) : uploaded(path.substring(1));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body != null && body.length > 0 ? body.length : -1);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The data of the file uploaded under this url, or null. */
    private synchronized byte[] uploaded(String url) {
        JSONArray uploads = state.optJSONArray("uploads");
        for (int i = 0; uploads != null && i < uploads.length(); i++) {
            JSONObject upload = uploads.optJSONObject(i);
            if (url.equals(upload.optString("url"))) return Base64.getDecoder().decode(upload.optString("data"));
        }
        return null;
    }

    private static void refuse(JSONObject envelope, int code, String message) throws Exception {
        envelope.put("success", false);
        envelope.put("code", code);
        envelope.put("message", new JSONArray().put(message));
        envelope.put("result", JSONObject.NULL);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
