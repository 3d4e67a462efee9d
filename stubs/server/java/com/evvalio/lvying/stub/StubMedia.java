// Stands in for the Qiniu upload host (form upload and resumable mkblk/bput/mkfile, as the
// qiniu-android-sdk calls them) and for the CDN http://cdn.service.example/ that serves uploaded
// files and the seeded pictures, videos, template materials and music by key, with Range support.
// Seeded media are generated here on first request instead of being kept in the repository.
package com.evvalio.lvying.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class StubMedia {
    static final int WIDTH = 256, HEIGHT = 144, FPS = 10;
    static final String ACCESS_KEY = "stub-ak", SECRET = "lvying-stub-secret";

    final StubStore store;
    /** key → bytes: uploaded files and generated seed media */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** resumable upload: block context → bytes received so far */
    final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

    StubMedia(StubStore store) {
        this.store = store;
    }

    /**
     * An upload token in Qiniu's form accessKey:sign:base64(policy), which the SDK parses. Like
     * Qiniu's, it is checked by its signature and deadline, so it outlives a restart of the stand-in.
     */
    String issueToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "lvying-stub");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String p = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(p) + ":" + p;
    }

    static boolean validToken(String token) {
        String[] t = String.valueOf(token).replaceFirst("^UpToken ", "").split(":");
        // Only the access key, signature and deadline are checked. The policy's scope is never
        // compared with anything, so a valid token can store under any key.
        if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !t[1].equals(sign(t[2]))) return false;
        try {
            JsonObject policy = com.google.gson.JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String sign(String policy) {
        // Qiniu signs the encoded policy with HMAC-SHA1 keyed by the secret key, but this stub
        // takes a plain SHA-1 of the secret joined with the policy, so its tokens verify only
        // against validToken here and never against real Qiniu.
        return b64(sha1((SECRET + policy).getBytes(StandardCharsets.UTF_8)));
    }

    // ---- CDN

    void cdn(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/cdn/".length());
        byte[] data = file(key);
        if (data == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            StubServer.send(ex, 404, "text/plain", "not found: " + key);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(key, data));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = data.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).trim().split("-", -1);
            try {
                if (r[0].isEmpty()) from = Math.max(0, data.length - Integer.parseInt(r[1]));
                else {
                    from = Integer.parseInt(r[0]);
                    if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                }
            } catch (NumberFormatException e) {
                from = data.length;
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                StubServer.send(ex, 416, "text/plain", "bad range");
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    /** A stored file, or a seed medium generated (once) from its key; null when there is none. */
    byte[] file(String key) {
        byte[] data = files.get(key);
        if (data != null) return data;
        try {
            if (key.matches("img/[\\w-]+\\.png")) data = png(key);
            else if (key.matches("video/[\\w-]+\\.mp4")) data = mp4(key.hashCode(), 2f);
            else if (key.matches("music/[\\w-]+\\.wav")) data = wav(key.hashCode());
            else if (key.matches("materials/\\d+\\.zip")) data = materials(Long.parseLong(key.replaceAll("\\D", "")));
        } catch (IOException e) {
            throw new IllegalStateException("cannot generate " + key, e);
        }
        if (data != null) files.putIfAbsent(key, data);
        return files.get(key);
    }

    static String contentType(String key, byte[] d) {
        if (key.endsWith(".zip")) return "application/zip";
        if (key.endsWith(".wav")) return "audio/wav";
        if (d.length > 8 && d[0] == (byte) 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 3 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) return "image/jpeg";
        if (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') return "video/mp4";
        return "application/octet-stream";
    }

    // ---- Qiniu upload host

    /** POST / (form upload) or POST /mkblk, /bput, /mkfile (resumable upload). */
    void upload(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("X-Reqid", "stub" + System.nanoTime());
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "application/json", "{\"error\":\"method not allowed\"}");
            return;
        }
        if (path.equals("/") || path.isEmpty()) {
            Map<String, Object> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (!validToken(String.valueOf(form.get("token")))) {
                StubServer.send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
                return;
            }
            if (!(form.get("file") instanceof byte[])) {
                StubServer.send(ex, 400, "application/json", "{\"error\":\"file is required\"}");
                return;
            }
            answerStored(ex, (String) form.get("key"), (byte[]) form.get("file"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!validToken(auth)) {
            StubServer.send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        String[] parts = path.substring(1).split("/");
        JsonObject r = new JsonObject();
        // Qiniu puts the block size after /mkblk/ and the expected offset after /bput/<ctx>/. This
        // stub ignores both, appending each body to the block whatever offset the client claims.
        if (parts[0].equals("mkblk") || parts[0].equals("bput")) {
            String ctx;
            if (parts[0].equals("mkblk")) {
                ctx = "blk" + System.nanoTime();
                blocks.put(ctx, new ByteArrayOutputStream());
            } else ctx = parts[1];
            ByteArrayOutputStream block = blocks.get(ctx);
            if (block == null) {
                StubServer.send(ex, 701, "application/json", "{\"error\":\"no such block\"}");
                return;
            }
            // The block is not limited to Qiniu's 4 MB block size, and the body is not checked
            // against the size declared in the mkblk path.
            block.write(body);
            CRC32 crc = new CRC32();
            crc.update(body);
            r.addProperty("ctx", ctx);
            r.addProperty("checksum", b64(sha1(body)));
            r.addProperty("crc32", crc.getValue());
            r.addProperty("offset", block.size());
            r.addProperty("host", "http://" + ex.getRequestHeaders().getFirst("Host"));
            r.addProperty("expired_at", System.currentTimeMillis() / 1000 + 3600);
            StubServer.send(ex, 200, "application/json", r.toString());
        } else if (parts[0].equals("mkfile")) {
            String key = null;
            // Parsing the key starts at index 2, so the size segment in /mkfile/<size> is skipped
            // and never compared with the length of the assembled data.
            for (int i = 2; i + 1 < parts.length; i += 2)
                if (parts[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                // A context that is unknown or already consumed is silently skipped, and the file
                // is built from whatever blocks remain. Qiniu fails the request instead of storing
                // a shortened file.
                ByteArrayOutputStream b = blocks.remove(ctx.trim());
                if (b != null) b.writeTo(all);
            }
            answerStored(ex, key, all.toByteArray());
        } else StubServer.send(ex, 404, "application/json", "{\"error\":\"no such api\"}");
    }

    /** Stores the file (without a key, under its hash, as Qiniu does) and answers {key, hash}. */
    void answerStored(HttpExchange ex, String key, byte[] data) throws IOException {
        // This is not Qiniu's etag. Qiniu base64-encodes a 0x16 prefix byte followed by the SHA-1
        // of the data, or a SHA-1 over per-4 MB block digests for larger files. Here a literal
        // "Fs" is prefixed to the padding-stripped SHA-1, so hashes never match real ones.
        String hash = "Fs" + b64(sha1(data)).replace("=", "");
        if (key == null || key.isEmpty()) key = hash;
        // An existing key is overwritten without checking, whereas Qiniu's default upload policy
        // rejects a key that already exists.
        files.put(key, data);
        System.out.println("[lvying-stub] stored upload " + key + " (" + data.length + " bytes)");
        JsonObject r = new JsonObject();
        r.addProperty("key", key);
        r.addProperty("hash", hash);
        StubServer.send(ex, 200, "application/json", r.toString());
    }

    /** Parses multipart/form-data: text fields as Strings, the part named "file" as bytes. */
    static Map<String, Object> multipart(String contentType, byte[] body) {
        Map<String, Object> out = new java.util.HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return out;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            int dataStart = headerEnd + 4, dataEnd = next - 2;
            if (m.find() && dataEnd >= dataStart) {
                byte[] value = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                out.put(m.group(1), m.group(1).equals("file") ? value : new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return out;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- generated media

    static Color color(int seed) {
        return Color.getHSBColor(((seed & 0x7fffffff) % 360) / 360f, 0.55f, 0.85f);
    }

    /** A 256x144 picture: a solid colour with a darker band, so different keys look different. */
    static byte[] png(String key) throws IOException {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color(key.hashCode()));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(color(key.hashCode()).darker());
        g.fillRect(0, HEIGHT * 2 / 3, WIDTH, HEIGHT / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An H.264 MP4 of the given length: a colour field with a bar moving across it. */
    static byte[] mp4(int seed, float seconds) throws IOException {
        ByteBufferSeekableByteChannel ch = ByteBufferSeekableByteChannel.writeToByteBuffer(ByteBuffer.allocate(4 << 20));
        SequenceEncoder enc = new SequenceEncoder(ch, Rational.R(FPS, 1), Format.MOV, Codec.H264, null);
        Color c = color(seed);
        int frames = Math.max(1, Math.round(seconds * FPS));
        for (int f = 0; f < frames; f++) {
            Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            byte[] d = pic.getPlaneData(0);
            int bar = f * WIDTH / frames;
            for (int i = 0; i < WIDTH * HEIGHT; i++) {
                boolean white = i % WIDTH >= bar && i % WIDTH < bar + WIDTH / 8;
                d[3 * i] = (byte) ((white ? 255 : c.getRed()) - 128);
                d[3 * i + 1] = (byte) ((white ? 255 : c.getGreen()) - 128);
                d[3 * i + 2] = (byte) ((white ? 255 : c.getBlue()) - 128);
            }
            enc.encodeNativeFrame(pic);
        }
        enc.finish();
        ByteBuffer b = ch.getContents();
        byte[] out = new byte[b.remaining()];
        b.get(out);
        return out;
    }

    /** One second of a sine tone, 8 kHz mono 16-bit PCM WAV. */
    static byte[] wav(int seed) {
        int rate = 8000, n = rate;
        double freq = 330 + (seed & 0x7fffffff) % 330;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        return b.array();
    }

    /** A template's materials: clips 1.mp4, 2.mp4, … and simple.xml giving each clip's length. */
    byte[] materials(long templateId) throws IOException {
        List<Float> clips = new ArrayList<>();
        synchronized (store) {
            JsonObject t = StubStore.byId(store.templates, templateId);
            if (t == null) return null;
            for (JsonElement e : t.getAsJsonArray("clips")) clips.add(e.getAsFloat());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<simple>\n");
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < clips.size(); i++) {
                String name = (i + 1) + ".mp4";
                zip.putNextEntry(new ZipEntry(name));
                zip.write(mp4((int) templateId * 31 + i * 97, clips.get(i)));
                zip.closeEntry();
                xml.append("  <item duration=\"").append(clips.get(i)).append("\">").append(name).append("</item>\n");
            }
            zip.putNextEntry(new ZipEntry("simple.xml"));
            zip.write(xml.append("</simple>\n").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
