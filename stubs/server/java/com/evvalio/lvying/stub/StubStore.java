// Stands in for the database behind the app's backend (https://www.service.example/api/): everything
// the stand-in server knows, kept in memory and seeded at start from lvying-stub-seed.json.
package com.evvalio.lvying.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Records are Gson JsonObjects named with the app's field names; callers lock the store. */
final class StubStore {
    static final String SEED = "/lvying-stub-seed.json";
    static final long DAY = 24L * 3600 * 1000;

    final List<JsonObject> users, categories, cities, sites, templates, ads, news, products,
            productOrders, templateOrders, visits, buyers, partnerTemplates, partnerSales, people,
            messages, creations, tags, feedback = new ArrayList<>();
    final String privacy;
    /** session token → user id; refresh token → user id */
    final Map<String, Long> sessions = new HashMap<>(), refreshTokens = new HashMap<>();
    /** phone → the last verification code sent to it (the stand-in has no SMS) */
    final Map<String, String> codes = new HashMap<>();
    final Random random = new Random();
    final long startedAt = System.currentTimeMillis();
    long nextId = 10000;

    StubStore() {
        JsonObject seed;
        try (InputStream in = StubStore.class.getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException(SEED + " is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        users = list(seed, "users");
        categories = list(seed, "categories");
        cities = list(seed, "cities");
        sites = list(seed, "sites");
        templates = list(seed, "templates");
        ads = list(seed, "ads");
        news = list(seed, "news");
        products = list(seed, "products");
        productOrders = list(seed, "productOrders");
        templateOrders = list(seed, "templateOrders");
        visits = list(seed, "visits");
        buyers = list(seed, "buyers");
        partnerTemplates = list(seed, "partnerTemplates");
        partnerSales = list(seed, "partnerSales");
        people = list(seed, "people");
        messages = list(seed, "messages");
        creations = list(seed, "creations");
        tags = list(seed, "tags");
        privacy = seed.get("privacy").getAsString();

        for (JsonObject u : users) {
            if (u.has("password")) u.addProperty("password", md5(u.get("password").getAsString()));
            if (u.has("phone")) u.addProperty("loginName", u.get("phone").getAsString());
            u.addProperty("createTime", "2023-01-01 00:00:00");
            u.addProperty("status", 1);
        }
        for (JsonObject t : templates) {
            String id = t.get("id").getAsString();
            JsonObject site = byId(sites, t.get("siteId").getAsLong());
            t.addProperty("siteName", site.get("name").getAsString());
            t.addProperty("cityName", site.get("cityName").getAsString());
            t.addProperty("lat", site.get("lat").getAsDouble());
            t.addProperty("lng", site.get("lng").getAsDouble());
            t.addProperty("mainPic", "img/template-" + id + ".png");
            t.addProperty("previewVideo", "video/template-" + id + ".mp4");
            t.addProperty("zipUrl", "materials/" + id + ".zip");
            t.addProperty("audioUrl", "music/" + id + ".wav");
            t.addProperty("previewSize", StubMedia.WIDTH + "x" + StubMedia.HEIGHT);
            float seconds = 0;
            for (JsonElement c : t.getAsJsonArray("clips")) seconds += c.getAsFloat();
            t.addProperty("previewDuration", Math.round(seconds));
            t.addProperty("status", "1");
            if (!t.has("commodityLink")) t.addProperty("commodityLink", "");
            t.addProperty("deleteFlag", 0);
            t.addProperty("updateTime", t.get("createTime").getAsString());
        }
        for (JsonObject p : products) {
            JsonArray specs = p.getAsJsonArray("specs");
            for (JsonElement e : specs) e.getAsJsonObject().addProperty("productId", p.get("id").getAsString());
            p.add("productSpecs", specs);
            p.remove("specs");
            p.addProperty("qcode", p.get("sn").getAsString());
            p.addProperty("deleteFlag", 0);
            p.addProperty("createTime", "2023-03-01 09:00:00");
            p.addProperty("updateTime", "2023-03-01 09:00:00");
        }
        for (JsonObject o : productOrders) {
            stamp(o, "createTime");
            o.addProperty("updateTime", o.get("createTime").getAsString());
            fillProductOrder(o, o.remove("items").getAsJsonArray());
        }
        for (JsonObject o : templateOrders) { stamp(o, "createTime"); o.addProperty("payTime", o.get("createTime").getAsString()); }
        for (JsonObject v : visits) stamp(v, "time");
        for (JsonObject b : buyers) stamp(b, "payTime");
        for (JsonObject s : partnerSales) stamp(s, "otime");
        for (JsonObject m : messages) {
            stamp(m, "createTime");
            int n = messages.indexOf(m) + 1;
            m.addProperty("mainPic", "img/message-" + n + ".png");
            m.addProperty("previemVideo", "video/message-" + n + ".mp4");
        }
        for (JsonObject p : people) {
            for (String f : new String[]{"chineseName", "keyAchievements", "nationality", "graduateSchool", "birthday",
                    "characterExperience", "commodityLink", "details"})
                if (!p.has(f)) p.addProperty(f, "");
            p.addProperty("mainPic", "img/people-" + p.get("id").getAsString() + ".png");
            p.addProperty("previemVideo", "video/people-" + p.get("id").getAsString() + ".mp4");
        }
        for (JsonObject c : creations) {
            stamp(c, "createTime");
            c.addProperty("updateTime", c.get("createTime").getAsString());
            String id = c.get("id").getAsString();
            c.addProperty("mainPic", "img/creation-" + id + ".png");
            c.addProperty("movieUrl", "video/creation-" + id + ".mp4");
            c.addProperty("videoPath", c.get("movieUrl").getAsString());
            linkTemplate(c, byId(templates, c.get("templateId").getAsLong()));
            c.addProperty("uname", byId(users, c.get("uid").getAsLong()).get("name").getAsString());
            c.addProperty("shapeNum", 0);
            c.addProperty("state", "1");
        }
    }

    static List<JsonObject> list(JsonObject seed, String name) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(name)) for (JsonElement e : seed.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    /** Turns the seed's daysAgo + at into a time before the server's start. */
    void stamp(JsonObject o, String field) {
        if (!o.has("daysAgo")) return;
        String day = date(startedAt - o.remove("daysAgo").getAsInt() * DAY);
        String at = o.has("at") ? o.remove("at").getAsString() : "12:00:00";
        o.addProperty(field, day + " " + at);
    }

    void linkTemplate(JsonObject creation, JsonObject t) {
        if (t == null) return;
        creation.addProperty("templateId", t.get("id").getAsLong());
        creation.addProperty("templateName", t.get("name").getAsString());
        creation.addProperty("zipUrl", t.get("zipUrl").getAsString());
        creation.addProperty("audioUrl", t.get("audioUrl").getAsString());
    }

    /** Builds tOrderItems, totalNum and totalPrice of a product order from (specId, quantity) pairs. */
    void fillProductOrder(JsonObject order, JsonArray items) {
        JsonArray out = new JsonArray();
        int num = 0, price = 0;
        for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            String specId = i.get("specId").getAsString();
            int qty = i.get("quantity").getAsInt();
            JsonObject product = productOfSpec(specId), spec = spec(specId);
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(nextId++));
            item.addProperty("orderId", order.get("id").getAsString());
            item.addProperty("orderSn", order.get("orderSn").getAsString());
            item.addProperty("productId", product.get("id").getAsString());
            item.addProperty("sn", product.get("sn").getAsString());
            item.addProperty("name", product.get("name").getAsString());
            item.addProperty("photo", product.get("photo").getAsString());
            item.addProperty("meter", spec.get("meter").getAsString());
            item.addProperty("foot", spec.get("spec").getAsString());
            item.addProperty("price", spec.get("price").getAsInt());
            item.addProperty("quantity", qty);
            item.addProperty("totalPrice", spec.get("price").getAsInt() * qty);
            item.addProperty("deleteFlag", "0");
            out.add(item);
            num += qty;
            price += spec.get("price").getAsInt() * qty;
        }
        JsonObject buyer = byId(users, order.get("buyerId").getAsLong());
        order.addProperty("buyerName", buyer == null ? "" : str(buyer, "name"));
        order.addProperty("status", 1);
        order.addProperty("totalNum", num);
        order.addProperty("totalPrice", price);
        order.addProperty("discountPrice", "0");
        order.addProperty("deleteFlag", 0);
        order.add("tOrderItems", out);
    }

    JsonObject spec(String specId) {
        for (JsonObject p : products)
            for (JsonElement e : p.getAsJsonArray("productSpecs"))
                if (specId.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    JsonObject productOfSpec(String specId) {
        for (JsonObject p : products)
            for (JsonElement e : p.getAsJsonArray("productSpecs"))
                if (specId.equals(e.getAsJsonObject().get("id").getAsString())) return p;
        return null;
    }

    // ---- users and sessions

    JsonObject userByPhone(String phone) {
        return phone == null ? null : find(users, "phone", phone);
    }

    JsonObject userByToken(String token) {
        Long id = token == null || token.isEmpty() ? null : sessions.get(token);
        return id == null ? null : byId(users, id);
    }

    /** A new session for the user: {token, refreshToken}, as the app's Token bean reads it. */
    JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("id").getAsLong());
        refreshTokens.put(refresh, user.get("id").getAsLong());
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        t.addProperty("refreshToken", refresh);
        return t;
    }

    JsonObject newUser() {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("sex", 0);
        u.addProperty("auth", 0);
        u.addProperty("employee", 0);
        u.addProperty("siteEmployee", 0);
        u.addProperty("status", 1);
        u.addProperty("createTime", now());
        users.add(u);
        return u;
    }

    String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    // ---- lookups and formats

    static JsonObject byId(List<JsonObject> l, long id) {
        for (JsonObject o : l) if (o.has("id") && o.get("id").getAsLong() == id) return o;
        return null;
    }

    static JsonObject find(List<JsonObject> l, String field, String value) {
        for (JsonObject o : l) if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        return null;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** "yyyy-MM-dd[ HH:mm:ss]" → millis, or -1. */
    static long millis(String time) {
        if (time == null || time.length() < 10) return -1;
        try {
            return time.length() >= 19 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()
                    : new SimpleDateFormat("yyyy-MM-dd").parse(time.substring(0, 10)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
