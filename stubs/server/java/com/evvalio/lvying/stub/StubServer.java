// Stands in for the servers the app talks to: its backend https://www.service.example/api/ (under
// /api/), the privacy-agreement host https://api.videoshare.example/ (GET /get_privacy_agreement),
// the Qiniu upload host (POST / and the resumable paths) and the CDN http://cdn.service.example/
// (under /cdn/), all on one loopback port. /stub/ holds what the stand-in's log would show a person
// (verification codes, feedback) for tests to read. Runs alone with main(port).
package com.evvalio.lvying.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpServer http;
    final StubStore store = new StubStore();
    final StubMedia media = new StubMedia(store);
    final StubApi api = new StubApi(store, media);

    private StubServer(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 50);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "lvying-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/api/", ex -> serve(ex, () -> api(ex)));
        http.createContext("/cdn/", ex -> serve(ex, () -> media.cdn(ex)));
        http.createContext("/stub/", ex -> serve(ex, () -> hooks(ex)));
        http.createContext("/", ex -> serve(ex, () -> {
            if (ex.getRequestURI().getPath().equals("/get_privacy_agreement")) privacy(ex);
            else media.upload(ex);
        }));
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static StubServer start(InetSocketAddress address) throws IOException {
        StubServer s = new StubServer(address);
        System.out.println("[lvying-stub] listening on http://" + s.http.getAddress().getAddress().getHostAddress() + ":" + s.port()
                + "/ (api/, cdn/, stub/, upload at /), " + s.api.paths().size() + " API paths");
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * java -cp <test class path> com.evvalio.lvying.stub.StubServer [port] [bind address]; without
     * arguments the port is the lvying.stubPort property (Maven's exec:java passes -D properties,
     * while -Dexec.args would also reach the build's aapt step), else 8080.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("lvying.stubPort", 8080);
        InetAddress bind = args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getLoopbackAddress();
        start(new InetSocketAddress(bind, port));
        System.out.println("[lvying-stub] point the app at it with -Dlvying.baseUrl=http://HOST:" + port + "/api/ -Dlvying.cdnHost=http://HOST:"
                + port + "/cdn/ -Dlvying.uploadHost=http://HOST:" + port + " -Dlvying.privacyHost=http://HOST:" + port + "/");
        try {
            new java.util.concurrent.CountDownLatch(1).await(); // serve until the process is stopped
        } catch (InterruptedException ignored) {
        }
    }

    interface Work {
        void run() throws IOException;
    }

    static void serve(HttpExchange ex, Work w) {
        try {
            w.run();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "stand-in error: " + e);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        if (path.equals("get_privacy_agreement")) {
            privacy(ex);
            return;
        }
        Map<String, String> fields = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), fields);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                if (!e.getValue().isJsonNull()) fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else form(body, fields);
        JsonObject env = api.call(path, fields, token(ex, fields), ex.getRequestHeaders().getFirst("Host"));
        System.out.println("[lvying-stub] " + ex.getRequestMethod() + " /api/" + path + " -> "
                + (env == null ? "404" : env.get("code").getAsString() + " " + env.get("msg").getAsString()));
        if (env == null) {
            JsonObject nf = new JsonObject();
            nf.addProperty("success", false);
            nf.addProperty("msg", "接口不存在: " + path);
            nf.addProperty("code", "404");
            send(ex, 404, "application/json", nf.toString());
        } else send(ex, 200, "application/json", GSON.toJson(env));
    }

    /** The session token as the app may send it: form/query field, header, or cookie. */
    static String token(HttpExchange ex, Map<String, String> fields) {
        String t = fields.get("token");
        for (String h : new String[]{"token", "X-Token", "Authorization"})
            if (t == null || t.isEmpty()) t = ex.getRequestHeaders().getFirst(h);
        if ((t == null || t.isEmpty()) && ex.getRequestHeaders().getFirst("Cookie") != null)
            for (String c : ex.getRequestHeaders().getFirst("Cookie").split(";"))
                if (c.trim().startsWith("token=")) t = c.trim().substring(6);
        return t == null ? null : t.replaceFirst("^Bearer ", "").trim();
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * GET get_privacy_agreement: one body for both readers. TrendsApi reads the envelope's obj;
     * MyWebViewActivity reads "result", a JSON string holding {"content": html}.
     */
    void privacy(HttpExchange ex) throws IOException {
        JsonObject env = api.call("get_privacy_agreement", new HashMap<>(), null, ex.getRequestHeaders().getFirst("Host"));
        env.addProperty("result", env.get("obj").toString());
        send(ex, 200, "application/json", GSON.toJson(env));
    }

    /**
     * /stub/ping; /stub/code?phone= (the last verification code sent to phone, as the log shows it);
     * /stub/feedback (what users sent); /stub/newPhone (a phone number no account uses yet).
     */
    void hooks(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), q);
        synchronized (store) {
            if (path.equals("/stub/ping")) send(ex, 200, "text/plain", "lvying-stub");
            else if (path.equals("/stub/code")) {
                String code = store.codes.get(q.get("phone"));
                if (code == null) send(ex, 404, "text/plain", "no code sent to " + q.get("phone"));
                else send(ex, 200, "text/plain", code);
            } else if (path.equals("/stub/feedback")) send(ex, 200, "application/json", GSON.toJson(store.feedback));
            else if (path.equals("/stub/newPhone")) {
                String phone;
                do phone = String.format("1390%07d", store.nextId++); while (store.userByPhone(phone) != null);
                send(ex, 200, "text/plain", phone);
            }
            else send(ex, 404, "text/plain", "unknown stub hook");
        }
    }
}
