package com.evvalio.lvying.testing;

import com.evvalio.lvying.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Tests' entry to the stand-in for the app's backend, upload host and CDN (stubs/server,
 * com.evvalio.lvying.stub.StubServer). Call {@link #start()} in @Before; the app reaches the
 * stand-in through the lvying.* system properties that surefire sets and net/Urls reads.
 * Seeded accounts (password {@link #PASSWORD}): {@link #TOURIST}, {@link #SITE_STAFF} (scenic
 * statistics of 西湖风景区), {@link #PARTNER} (cooperation); {@link #WECHAT_CODE} signs in the
 * seeded WeChat user. The server keeps its state for the whole JVM, so tests that register
 * take a fresh number from {@link #newPhone()}.
 */
public final class Backend {
    public static final String PASSWORD = "123456";
    public static final String TOURIST = "13800000001";
    public static final String SITE_STAFF = "13800000002";
    public static final String PARTNER = "13800000003";
    public static final String WECHAT_CODE = "wx-demo-code";

    private static int port;

    private Backend() {
    }

    /**
     * Starts the stand-in on the port in lvying.stubPort (or a free one, also setting the app's
     * lvying.* host properties when they are unset). Idempotent; when another Robolectric sandbox
     * of this JVM (another class loader) has already bound the port, that server is used.
     */
    public static synchronized void start() {
        if (port != 0) return;
        Integer p = Integer.getInteger("lvying.stubPort");
        if (p == null) p = freePort();
        try {
            StubServer.start(p);
        } catch (BindException e) {
            port = p;
            if (!"lvying-stub".equals(get("/stub/ping"))) {
                port = 0;
                throw new IllegalStateException("port " + p + " is taken by something else than the backend stand-in", e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = p;
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            int p = s.getLocalPort();
            String host = "http://127.0.0.1:" + p;
            System.setProperty("lvying.stubPort", String.valueOf(p));
            if (System.getProperty("lvying.baseUrl") == null) System.setProperty("lvying.baseUrl", host + "/api/");
            if (System.getProperty("lvying.cdnHost") == null) System.setProperty("lvying.cdnHost", host + "/cdn/");
            if (System.getProperty("lvying.uploadHost") == null) System.setProperty("lvying.uploadHost", host);
            if (System.getProperty("lvying.privacyHost") == null) System.setProperty("lvying.privacyHost", host + "/");
            return p;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** http://127.0.0.1:PORT + path, e.g. url("/cdn/img/ad-1.png"). */
    public static String url(String path) {
        start();
        return "http://127.0.0.1:" + port + path;
    }

    /** The last verification code the stand-in "sent" to phone (its log line), or null. */
    public static String verifyCode(String phone) {
        return get("/stub/code?phone=" + URLEncoder.encode(phone, StandardCharsets.UTF_8));
    }

    /** A phone number that no account uses yet. */
    public static String newPhone() {
        return get("/stub/newPhone");
    }

    /** The feedback users have sent, as a JSON array of {uid, msg, phone, picPaths, createTime}. */
    public static String feedback() {
        return get("/stub/feedback");
    }

    /** GET on the stand-in: the body, or null for a 404. */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
            if (c.getResponseCode() == 404) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
