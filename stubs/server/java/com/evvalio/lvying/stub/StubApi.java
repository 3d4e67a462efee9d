// Stands in for the app's backend API (https://www.service.example/api/): every path the app's
// Retrofit interfaces in net/apis call, answered in the BaseResponse envelope {success, msg, code, obj}
// with the state kept in StubStore.
package com.evvalio.lvying.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.evvalio.lvying.stub.StubStore.byId;
import static com.evvalio.lvying.stub.StubStore.str;

final class StubApi {
    static final String OK = "200", FAIL = "400", DENIED = "403", LOGIN = "1001";

    /** A failed call: the envelope gets success false, this code and message, and obj. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        final Object obj;

        Fail(String code, String msg) {
            this(code, msg, null);
        }

        Fail(String code, String msg, Object obj) {
            super(msg);
            this.code = code;
            this.obj = obj;
        }
    }

    /** One request: its fields (query and form), session token and Host (for CDN URLs). */
    final class Req {
        final Map<String, String> p;
        final String token, host;
        String msg = "";

        Req(Map<String, String> p, String token, String host) {
            this.p = p;
            this.token = token;
            this.host = host;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String label) throws Fail {
            if (s(k).isEmpty()) throw new Fail(FAIL, label + "不能为空");
            return s(k);
        }

        long l(String k, long def) {
            try {
                return s(k).isEmpty() ? def : Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return s(k).isEmpty() ? 0 : Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JsonObject userOrNull() {
            return store.userByToken(token);
        }

        JsonObject user() throws Fail {
            JsonObject u = userOrNull();
            if (u == null) throw new Fail(LOGIN, "登录已过期，请重新登录");
            return u;
        }

        /** Seeded keys become CDN URLs on the host the request came to; full URLs stay. */
        String url(String key) {
            if (key == null || key.isEmpty() || key.startsWith("http")) return key;
            return "http://" + host + "/cdn/" + key;
        }

        JsonObject urls(JsonObject o, String... fields) {
            for (String f : fields) if (o.has(f) && !o.get(f).isJsonNull()) o.addProperty(f, url(o.get(f).getAsString()));
            return o;
        }
    }

    interface H {
        Object run(Req r) throws Fail;
    }

    final StubStore store;
    final StubMedia media;
    final Map<String, H> routes = new HashMap<>();

    StubApi(StubStore store, StubMedia media) {
        this.store = store;
        this.media = media;
        users();
        common();
        templates();
        orders();
        products();
        creations();
        scenic();
        partner();
    }

    /** Runs the endpoint under the store's lock; null when the path is unknown. */
    JsonObject call(String path, Map<String, String> fields, String token, String host) {
        H h = routes.get(path);
        if (h == null) return null;
        Req r = new Req(fields, token, host);
        JsonObject env = new JsonObject();
        synchronized (store) {
            try {
                Object obj = h.run(r);
                env.addProperty("success", true);
                env.addProperty("msg", r.msg);
                env.addProperty("code", OK);
                env.add("obj", StubServer.GSON.toJsonTree(obj));
            } catch (Fail f) {
                env.addProperty("success", false);
                env.addProperty("msg", f.getMessage());
                env.addProperty("code", f.code);
                if (f.obj != null) env.add("obj", StubServer.GSON.toJsonTree(f.obj));
            }
        }
        return env;
    }

    // ---- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], StubServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** BasePageInfo {total, offset, rows} of page `current` (from 1) with `size` rows. */
    static JsonObject page(Req r, List<JsonObject> all, int defSize, Function<JsonObject, JsonObject> map) {
        int size = (int) Math.max(1, r.l("size", defSize)), current = (int) Math.max(1, r.l("current", 1));
        JsonArray rows = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) rows.add(map.apply(all.get(i)));
        return obj("total", all.size(), "offset", String.valueOf((current - 1) * size), "rows", rows);
    }

    static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (p.test(o)) out.add(o);
        return out;
    }

    static List<JsonObject> newestFirst(List<JsonObject> l, String timeField) {
        List<JsonObject> out = new ArrayList<>(l);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, timeField)).reversed());
        return out;
    }

    static boolean contains(JsonObject o, String kw, String... fields) {
        for (String f : fields) if (str(o, f).toLowerCase().contains(kw.toLowerCase())) return true;
        return false;
    }

    static Set<String> csv(String s) {
        Set<String> out = new HashSet<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** "yyyy-MM-dd" bounds (inclusive days) of a time field; empty bounds are open. */
    static boolean inDays(String time, String from, String to) {
        long t = StubStore.millis(time), a = StubStore.millis(from), b = StubStore.millis(to);
        return (a < 0 || t >= a) && (b < 0 || t < b + StubStore.DAY);
    }

    static String distance(JsonObject o, Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        if ((lat == 0 && lng == 0) || !o.has("lat")) return "";
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(o.get("lat").getAsDouble());
        double dl = Math.toRadians(o.get("lng").getAsDouble() - lng);
        double km = 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
        return String.format("%.1fkm", km);
    }

    static boolean cityMatches(String want, JsonObject o) {
        String w = want.replace("市", "");
        return w.isEmpty() || w.equals("全国") || str(o, "cityName").replace("市", "").equals(w);
    }

    String orderNo(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + (store.nextId++);
    }

    // ---- users: phone/login, phone/phonemsg, phone/tourist, phone/user

    JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("siteId");
        return o;
    }

    JsonObject loginAnswer(JsonObject u, String userField) {
        return obj("token", store.login(u), userField, userOut(u));
    }

    static String phone(Req r) throws Fail {
        String phone = r.need("phone", "手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail(FAIL, "手机号格式不正确");
        return phone;
    }

    void checkCode(String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(store.codes.get(phone))) throw new Fail(FAIL, "验证码错误");
        store.codes.remove(phone);
    }

    void users() {
        routes.put("phone/phonemsg/sendVerifyCode", r -> {
            String phone = phone(r);
            long type = r.l("type", 1);
            JsonObject owner = store.userByPhone(phone);
            if (type == 1 && owner != null) throw new Fail(FAIL, "该手机号已注册");
            if (type == 2 && owner == null) throw new Fail(FAIL, "该手机号未注册");
            if ((type == 3 || type == 4) && owner != null) throw new Fail(FAIL, "该手机号已被其他账号绑定");
            String code = store.issueCode(phone);
            System.out.println("[lvying-stub] 验证码 phone=" + phone + " type=" + type + " code=" + code);
            r.msg = "验证码已发送";
            return new JsonObject();
        });
        routes.put("phone/login/phoneRegister", r -> {
            String phone = phone(r), psw = r.need("psw", "密码"), code = r.need("code", "验证码");
            if (store.userByPhone(phone) != null) throw new Fail(FAIL, "该手机号已注册");
            checkCode(phone, code);
            JsonObject u = store.newUser();
            u.addProperty("phone", phone);
            u.addProperty("loginName", phone);
            u.addProperty("password", psw.toLowerCase());
            u.addProperty("name", "旅影用户" + phone.substring(7));
            r.msg = "注册成功";
            return loginAnswer(u, "appUser");
        });
        routes.put("phone/login/phonelogin", r -> {
            String phone = r.need("phone", "手机号"), psw = r.need("psw", "密码");
            JsonObject u = store.userByPhone(phone);
            if (u == null || !psw.equalsIgnoreCase(str(u, "password"))) throw new Fail(FAIL, "手机号或密码错误");
            return loginAnswer(u, "appTourist");
        });
        routes.put("phone/login/wxlogin", r -> {
            // The WeChat sign-in is not rebuilt: the code the WeChat flow hands over is the account key.
            String code = r.need("code", "微信授权码");
            JsonObject u = StubStore.find(store.users, "wechatId", code);
            if (u == null) {
                u = store.newUser();
                u.addProperty("wechatId", code);
                u.addProperty("name", "微信用户" + u.get("id").getAsString());
            }
            return loginAnswer(u, "appTourist");
        });
        routes.put("phone/login/forgetPsw", r -> {
            String phone = phone(r), psw = r.need("newpsw", "新密码"), code = r.need("code", "验证码");
            JsonObject u = store.userByPhone(phone);
            if (u == null) throw new Fail(FAIL, "该手机号未注册");
            checkCode(phone, code);
            u.addProperty("password", psw.toLowerCase());
            r.msg = "密码已重置";
            return new JsonObject();
        });
        routes.put("phone/user/loginOut", r -> {
            r.user();
            store.sessions.remove(r.token);
            r.msg = "已退出登录";
            return new JsonObject();
        });
        routes.put("phone/tourist/touristInfo", r -> userOut(r.user()));
        routes.put("phone/tourist/touristEdit", r -> {
            JsonObject u = r.user();
            for (String f : new String[]{"name", "birthday", "photo", "province", "city"})
                if (r.p.containsKey(f)) u.addProperty(f, r.s(f));
            if (r.p.containsKey("sex")) u.addProperty("sex", r.l("sex", 0));
            u.addProperty("updateTime", StubStore.now());
            r.msg = "保存成功";
            return new JsonObject();
        });
        routes.put("phone/tourist/updPsw", r -> {
            JsonObject u = r.user();
            String psw = r.need("psw", "新密码"), old = r.need("oldPsw", "原密码");
            if (!old.equalsIgnoreCase(str(u, "password"))) throw new Fail(FAIL, "原密码错误");
            u.addProperty("password", psw.toLowerCase());
            r.msg = "密码修改成功";
            return new JsonObject();
        });
        routes.put("phone/tourist/editPsw", r -> {
            JsonObject u = r.user();
            u.addProperty("password", r.need("psw", "密码").toLowerCase());
            r.msg = "密码设置成功";
            return new JsonObject();
        });
        routes.put("phone/tourist/editPhone", r -> {
            JsonObject u = r.user();
            String phone = phone(r), code = r.need("code", "验证码");
            JsonObject owner = store.userByPhone(phone);
            if (owner != null && owner != u) throw new Fail(FAIL, "该手机号已被其他账号绑定");
            checkCode(phone, code);
            u.addProperty("phone", phone);
            u.addProperty("loginName", phone);
            r.msg = "手机号绑定成功";
            return new JsonObject();
        });
        routes.put("phone/tourist/setWxchat", r -> {
            JsonObject u = r.user();
            String code = r.need("code", "微信授权码");
            JsonObject owner = StubStore.find(store.users, "wechatId", code);
            if (owner != null && owner != u) throw new Fail(FAIL, "该微信已绑定其他账号");
            u.addProperty("wechatId", code);
            r.msg = "微信绑定成功";
            return new JsonObject();
        });
        routes.put("phone/tourist/cancelWxchat", r -> {
            JsonObject u = r.user();
            if (str(u, "wechatId").isEmpty()) throw new Fail(FAIL, "尚未绑定微信");
            if (str(u, "phone").isEmpty()) throw new Fail(FAIL, "请先绑定手机号再解绑微信");
            u.remove("wechatId");
            r.msg = "微信已解绑";
            return new JsonObject();
        });
    }

    // ---- phone/phoneutil, phone/feedback, phone/message, get_privacy_agreement

    void common() {
        routes.put("phone/phoneutil/getAdList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject ad : store.ads) a.add(r.urls(ad.deepCopy(), "adUrl"));
            return a;
        });
        routes.put("phone/phoneutil/getNewsList", r -> {
            JsonObject page = page(r, store.news, 20, n -> r.urls(n.deepCopy(), "photo"));
            return obj("records", page.get("rows"), "total", page.get("total"));
        });
        routes.put("phone/phoneutil/getUploadToken", r -> obj("uptoken", media.issueToken()));
        routes.put("phone/phoneutil/getAllCity", r -> store.cities);
        routes.put("phone/phoneutil/category", r -> {
            String type = r.s("type").isEmpty() ? "TemplateClassifyType" : r.s("type");
            JsonArray a = new JsonArray();
            for (JsonObject c : store.categories) if (type.equals(str(c, "type"))) a.add(r.urls(c.deepCopy(), "picPath"));
            return a;
        });
        routes.put("phone/template/category", r -> {
            r.p.put("type", "TemplateClassifyType");
            return routes.get("phone/phoneutil/category").run(r);
        });
        routes.put("phone/feedback/add", r -> {
            JsonObject u = r.user();
            JsonObject f = obj("id", store.nextId++, "uid", u.get("id"), "msg", r.need("msg", "反馈内容"),
                    "phone", r.s("phone"), "picPaths", r.s("picPaths"), "createTime", StubStore.now());
            store.feedback.add(f);
            r.msg = "感谢您的反馈";
            return new JsonObject();
        });
        routes.put("phone/message/list", r -> page(r, newestFirst(store.messages, "createTime"), 20,
                m -> r.urls(m.deepCopy(), "mainPic", "previemVideo")));
        routes.put("get_privacy_agreement", r -> obj("content", store.privacy));
    }

    // ---- phone/template, phone/personally

    JsonObject templateOut(JsonObject t, Req r) {
        JsonObject o = t.deepCopy();
        o.remove("clips");
        o.remove("categoryIds");
        o.remove("lat");
        o.remove("lng");
        o.addProperty("distance", distance(t, r));
        o.addProperty("temid", t.get("id").getAsInt());
        o.addProperty("tid", t.get("id").getAsInt());
        JsonObject u = r.userOrNull();
        if (u != null) {
            for (JsonObject order : newestFirst(store.templateOrders, "createTime"))
                if (order.get("uid").getAsLong() == u.get("id").getAsLong() && order.get("templateId").getAsLong() == t.get("id").getAsLong()
                        && order.get("status").getAsInt() == 1) {
                    o.addProperty("orderNo", str(order, "orderNo"));
                    break;
                }
        }
        return r.urls(o, "mainPic", "previewVideo", "zipUrl", "audioUrl");
    }

    boolean inCategories(JsonObject t, Set<String> ids) {
        for (JsonElement e : t.getAsJsonArray("categoryIds")) if (ids.contains(e.getAsString())) return true;
        return false;
    }

    List<JsonObject> templateFilter(Req r) {
        long categoryId = r.l("categoryId", 0);
        Set<String> categoryIds = csv(r.s("categoryIds")), typeIds = csv(r.s("typeIds"));
        List<JsonObject> l = filter(store.templates, t ->
                (categoryId <= 0 || inCategories(t, Collections.singleton(String.valueOf(categoryId))))
                        && (categoryIds.isEmpty() || inCategories(t, categoryIds))
                        && (typeIds.isEmpty() || !Collections.disjoint(typeIds, csv(str(t, "typeIds"))))
                        && cityMatches(r.s("cityName"), t));
        return byDistance(l, r);
    }

    List<JsonObject> byDistance(List<JsonObject> l, Req r) {
        if (r.d("lat") == 0 && r.d("lng") == 0) return l;
        List<JsonObject> out = new ArrayList<>(l);
        out.sort(Comparator.comparingDouble(o -> {
            String d = distance(o, r);
            return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d.replace("km", ""));
        }));
        return out;
    }

    JsonObject template(long id) throws Fail {
        JsonObject t = byId(store.templates, id);
        if (t == null) throw new Fail(FAIL, "模板不存在");
        return t;
    }

    void templates() {
        routes.put("phone/template/list", r -> page(r, templateFilter(r), 10, t -> templateOut(t, r)));
        routes.put("phone/template/search", r -> {
            String kw = r.s("name");
            List<JsonObject> l = filter(templateFilter(r), t -> contains(t, kw, "name", "siteName", "cityName"));
            return page(r, l, 10, t -> templateOut(t, r));
        });
        routes.put("phone/template/templateInfo", r -> templateOut(template(r.l("id", 0)), r));
        routes.put("phone/personally/list", r -> {
            // An empty type means the scenery list (QiJingFragment); the people list sends its type.
            String type = r.s("type").isEmpty() ? "SceneryClassifyType" : r.s("type");
            Set<String> categoryIds = csv(r.s("categoryIds"));
            List<JsonObject> l = filter(store.people, p -> type.equals(str(p, "type"))
                    && (categoryIds.isEmpty() || categoryIds.contains(str(p, "categoryId"))) && cityMatches(r.s("cityName"), p));
            return page(r, byDistance(l, r), 10, p -> peopleOut(p, r));
        });
        routes.put("phone/personally/searchList", r -> {
            String kw = r.s("name");
            return page(r, filter(store.people, p -> contains(p, kw, "name", "chineseName", "cityName")), 10, p -> peopleOut(p, r));
        });
    }

    JsonObject peopleOut(JsonObject p, Req r) {
        JsonObject o = p.deepCopy();
        o.addProperty("distance", distance(p, r));
        return r.urls(o, "mainPic", "previemVideo");
    }

    // ---- phone/order

    JsonObject newTemplateOrder(JsonObject u, JsonObject t, int buyNum, String payType, int status) {
        JsonObject o = obj("id", store.nextId++, "orderNo", orderNo("TO"), "uid", u.get("id"), "templateId", t.get("id"),
                "buyNum", buyNum, "amount", t.get("activePrice").getAsInt() * buyNum, "payType", payType, "status", status,
                "createTime", StubStore.now());
        if (status == 1) {
            o.addProperty("payTime", StubStore.now());
            t.addProperty("sellNum", t.get("sellNum").getAsInt() + buyNum);
        }
        store.templateOrders.add(o);
        System.out.println("[lvying-stub] order " + str(o, "orderNo") + " " + payType + (status == 1 ? " paid" : " unpaid"));
        return o;
    }

    /** The scanned text is read as TemplatePresenter.didGetScanTemplate reads it: the code after "#&" when it holds one. */
    JsonObject partnerTemplate(String scanned) throws Fail {
        String[] parts = scanned.split("#&");
        JsonObject pt = StubStore.find(store.partnerTemplates, "qrcode", parts.length > 1 ? parts[1] : parts[0]);
        if (pt == null) throw new Fail(FAIL, "二维码无效或已过期");
        return pt;
    }

    List<JsonObject> paidTemplateOrders(JsonObject u) {
        return newestFirst(filter(store.templateOrders, o -> o.get("uid").getAsLong() == u.get("id").getAsLong()
                && o.get("status").getAsInt() == 1), "createTime");
    }

    JsonObject orderedTemplate(JsonObject order, Req r) {
        JsonObject o = templateOut(byId(store.templates, order.get("templateId").getAsLong()), r);
        o.addProperty("orderNo", str(order, "orderNo"));
        o.addProperty("createTime", str(order, "createTime"));
        return o;
    }

    void orders() {
        routes.put("phone/order/freeOrder", r -> {
            JsonObject u = r.user(), t = template(r.l("id", 0));
            if (t.get("freeBuy").getAsInt() != 1) throw new Fail(FAIL, "该模板需要购买");
            return orderedTemplate(newTemplateOrder(u, t, 1, "free", 1), r);
        });
        routes.put("phone/order/addWechatOrder", r -> {
            JsonObject u = r.user(), t = template(r.l("templateId", 0));
            JsonObject o = newTemplateOrder(u, t, (int) Math.max(1, r.l("buyNum", 1)), "wechat", 0);
            String nonce = Long.toHexString(store.random.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
            JsonObject w = obj("appid", "wx-stub-appid", "partnerid", "stub-partner", "prepayid", "wx" + str(o, "orderNo"),
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts);
            // The appid and partnerid are fixed placeholders, and sign is the uppercased MD5 of
            // this JSON text rather than WeChat Pay's signature over the sorted key=value pairs
            // with the merchant key, so WeChat Pay would not accept this request.
            w.addProperty("sign", StubStore.md5(w.toString()).toUpperCase());
            return w;
        });
        routes.put("phone/order/addAliOrder", r -> {
            JsonObject u = r.user(), t = template(r.l("templateId", 0));
            JsonObject o = newTemplateOrder(u, t, (int) Math.max(1, r.l("buyNum", 1)), "alipay", 0);
            String biz = obj("out_trade_no", str(o, "orderNo"), "total_amount", String.format("%.2f", o.get("amount").getAsInt() / 100.0),
                    "subject", str(t, "name"), "product_code", "QUICK_MSECURITY_PAY").toString();
            String info = "app_id=stub-alipay&biz_content=" + java.net.URLEncoder.encode(biz, java.nio.charset.StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + StubStore.now().replace(' ', '+') + "&version=1.0";
            // The app_id is a fixed placeholder, and the appended sign is an MD5 hex digest of the
            // order string although the string declares sign_type=RSA2; Alipay expects an RSA2
            // signature made with the merchant's private key, so it would not accept this order
            // string.
            return info + "&sign=" + StubStore.md5(info);
        });
        routes.put("phone/order/scan", r -> {
            r.user();
            JsonObject pt = partnerTemplate(r.need("scanCode", "二维码"));
            return templateOut(byId(store.templates, pt.get("templateId").getAsLong()), r);
        });
        routes.put("phone/order/scanOrder", r -> {
            JsonObject u = r.user(), pt = partnerTemplate(r.need("scanCode", "二维码"));
            JsonObject t = byId(store.templates, pt.get("templateId").getAsLong());
            JsonObject order = newTemplateOrder(u, t, 1, "scan", 1);
            store.partnerSales.add(obj("partnerTemplateId", pt.get("id"), "name", str(u, "name"), "otime", StubStore.now()));
            return orderedTemplate(order, r);
        });
        routes.put("phone/order/mylist", r -> page(r, paidTemplateOrders(r.user()), 20, o -> orderedTemplate(o, r)));
        routes.put("phone/order/list", r -> {
            // OrderApi reads the product orders as "list"; CreationApi (same path) reads "rows".
            JsonObject u = r.user();
            List<JsonObject> mine = newestFirst(filter(store.productOrders, o -> o.get("buyerId").getAsLong() == u.get("id").getAsLong()), "createTime");
            JsonObject page = page(r, mine, 20, o -> urlsOfOrder(o.deepCopy(), r));
            page.add("list", page.get("rows"));
            JsonArray templatesBought = new JsonArray();
            for (JsonObject o : paidTemplateOrders(u)) templatesBought.add(orderedTemplate(o, r));
            page.add("rows", templatesBought);
            return page;
        });
        routes.put("phone/order/info", r -> {
            JsonObject u = r.user(), o = byId(store.productOrders, r.l("id", -1));
            if (o == null || o.get("buyerId").getAsLong() != u.get("id").getAsLong()) throw new Fail(FAIL, "订单不存在");
            return obj("order", urlsOfOrder(o.deepCopy(), r));
        });
        routes.put("phone/order/addOrder", r -> {
            JsonObject u = r.user();
            JsonArray items = new JsonArray();
            for (String part : r.need("orderDetail", "订单明细").split("&")) {
                String[] x = part.split("_");
                long qty = x.length == 2 && x[1].matches("\\d+") ? Long.parseLong(x[1]) : 0;
                if (store.spec(x[0]) == null || qty <= 0) throw new Fail(FAIL, "商品规格不存在：" + part);
                items.add(obj("specId", x[0], "quantity", qty));
            }
            long id = store.nextId++;
            JsonObject o = obj("id", id, "orderSn", orderNo("PO"), "buyerId", u.get("id"), "createTime", StubStore.now(), "updateTime", StubStore.now());
            store.fillProductOrder(o, items);
            store.productOrders.add(o);
            r.msg = "下单成功";
            return obj("groupid", id);
        });
    }

    JsonObject urlsOfOrder(JsonObject o, Req r) {
        for (JsonElement e : o.getAsJsonArray("tOrderItems")) r.urls(e.getAsJsonObject(), "photo");
        return o;
    }

    // ---- phone/product

    JsonObject productOut(JsonObject p, Req r) {
        return r.urls(p.deepCopy(), "photo", "videoUrl");
    }

    void products() {
        H scan = r -> {
            boolean bySn = r.p.containsKey("sn");
            String key = bySn ? r.need("sn", "商品编号") : r.need("id", "商品id");
            JsonObject p = StubStore.find(store.products, bySn ? "sn" : "id", key);
            if (p == null) throw new Fail(FAIL, "未找到该商品");
            return obj("auth", r.userOrNull() == null ? 1 : 0, "tProduct", productOut(p, r));
        };
        routes.put("phone/product/scan", scan);
        routes.put("phone/product/info", scan);
        H list = r -> {
            String kw = r.s("sn");
            JsonObject page = page(r, filter(store.products, p -> contains(p, kw, "sn", "name", "brand")), 20, p -> productOut(p, r));
            return obj("auth", r.userOrNull() == null ? 1 : 0, "list", page.get("rows"), "total", page.get("total"));
        };
        routes.put("phone/product/list", list);
        routes.put("phone/product/search", list);
    }

    // ---- phone/creation, phone/tag

    JsonObject creationOut(JsonObject c, Req r) {
        return r.urls(c.deepCopy(), "mainPic", "movieUrl", "videoPath", "zipUrl", "audioUrl");
    }

    JsonObject ownCreation(Req r) throws Fail {
        JsonObject u = r.user(), c = byId(store.creations, r.l("id", -1));
        if (c == null || c.get("uid").getAsLong() != u.get("id").getAsLong()) throw new Fail(FAIL, "作品不存在");
        return c;
    }

    static final String[] CREATION_FIELDS = {"title", "description", "director", "mainStar", "playactor", "mainPic", "movieUrl",
            "orderNo", "tags", "tag_ids", "display", "photo"};

    void creations() {
        routes.put("phone/creation/add", r -> {
            JsonObject u = r.user();
            r.need("movieUrl", "视频地址");
            long id = store.nextId++;
            JsonObject c = obj("id", id, "uid", u.get("id"), "uname", str(u, "name"), "display", "1", "shapeNum", 0, "state", "1",
                    "createTime", StubStore.now(), "updateTime", StubStore.now());
            for (String f : CREATION_FIELDS) if (r.p.containsKey(f)) c.addProperty(f, r.s(f));
            c.addProperty("display", "0".equals(str(c, "display")) ? "0" : "1");
            c.addProperty("videoPath", str(c, "movieUrl"));
            JsonObject order = StubStore.find(store.templateOrders, "orderNo", r.s("orderNo"));
            if (order != null) store.linkTemplate(c, byId(store.templates, order.get("templateId").getAsLong()));
            store.creations.add(c);
            r.msg = "发布成功";
            return creationOut(c, r);
        });
        routes.put("phone/creation/update", r -> {
            JsonObject c = ownCreation(r);
            for (String f : CREATION_FIELDS) if (r.p.containsKey(f)) c.addProperty(f, r.s(f));
            c.addProperty("display", "0".equals(str(c, "display")) ? "0" : "1");
            c.addProperty("updateTime", StubStore.now());
            return creationOut(c, r);
        });
        routes.put("phone/creation/delete", r -> {
            store.creations.remove(ownCreation(r));
            r.msg = "删除成功";
            return new JsonObject();
        });
        routes.put("phone/creation/list", r -> {
            // noAuthUid=1 lists everyone's works (the public wall); otherwise the caller's own.
            Long uid = "1".equals(r.s("noAuthUid")) ? null : r.user().get("id").getAsLong();
            String display = r.s("display");
            List<JsonObject> l = filter(store.creations, c -> (uid == null || c.get("uid").getAsLong() == uid)
                    && (display.isEmpty() || display.equals(str(c, "display"))));
            return page(r, newestFirst(l, "createTime"), 20, c -> creationOut(c, r));
        });
        routes.put("phone/tag/list", r -> {
            JsonObject u = r.user();
            List<JsonObject> l = filter(store.tags, t -> !t.has("uid") || t.get("uid").getAsLong() == u.get("id").getAsLong());
            JsonObject page = page(r, l, 1000, JsonObject::deepCopy);
            page.add("records", page.get("rows"));
            return page;
        });
        routes.put("phone/tag/add", r -> {
            JsonObject u = r.user();
            String name = r.need("name", "标签名");
            for (JsonObject t : store.tags)
                if (name.equals(str(t, "name")) && (!t.has("uid") || t.get("uid").getAsLong() == u.get("id").getAsLong())) return t;
            JsonObject t = obj("id", store.nextId++, "name", name, "uid", u.get("id"));
            store.tags.add(t);
            return t;
        });
    }

    // ---- scenic statistics: phone/creation/getSiteStatistics, getVisitRecordList, phone/order/buyerInfoList

    JsonObject siteUser(Req r) throws Fail {
        JsonObject u = r.user();
        if (u.get("siteEmployee").getAsInt() != 1 || !u.has("siteId")) throw new Fail(DENIED, "您不是景区工作人员，无权查看");
        return u;
    }

    Set<Long> siteTemplates(JsonObject u) {
        Set<Long> ids = new HashSet<>();
        for (JsonObject t : store.templates) if (t.get("siteId").getAsLong() == u.get("siteId").getAsLong()) ids.add(t.get("id").getAsLong());
        return ids;
    }

    /** Seeded buyers plus paid orders of the site's templates, as ScenicOrderBean rows, newest first. */
    List<JsonObject> siteBuyers(Set<Long> ids) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : store.buyers) if (ids.contains(b.get("templateId").getAsLong())) l.add(b);
        for (JsonObject o : store.templateOrders) {
            if (!ids.contains(o.get("templateId").getAsLong()) || o.get("status").getAsInt() != 1) continue;
            JsonObject buyer = byId(store.users, o.get("uid").getAsLong());
            l.add(obj("templateId", o.get("templateId"), "buyerId", o.get("uid"), "buyerName", str(buyer, "name"),
                    "buyerImg", str(buyer, "photo"), "orderNo", str(o, "orderNo"), "payTime", str(o, "payTime")));
        }
        return newestFirst(l, "payTime");
    }

    static JsonObject counts(List<JsonObject> l, String timeField, long now) {
        int week = 0, month = 0;
        for (JsonObject o : l) {
            long t = StubStore.millis(str(o, timeField));
            if (t > now - 7 * StubStore.DAY) week++;
            if (t > now - 30 * StubStore.DAY) month++;
        }
        return obj("totalCount", l.size(), "monthCount", month, "weekCount", week);
    }

    Predicate<JsonObject> siteFilter(Req r, String timeField) {
        long tid = r.l("templateId", 0);
        return o -> (tid <= 0 || o.get("templateId").getAsLong() == tid) && inDays(str(o, timeField), r.s("startTime"), r.s("endTime"));
    }

    void scenic() {
        routes.put("phone/creation/getSiteStatistics", r -> {
            Set<Long> ids = siteTemplates(siteUser(r));
            long now = System.currentTimeMillis();
            List<JsonObject> visits = filter(store.visits, v -> ids.contains(v.get("templateId").getAsLong()));
            return obj("visitCount", counts(visits, "time", now), "orderCount", counts(siteBuyers(ids), "payTime", now));
        });
        routes.put("phone/template/getMyTemplateList", r -> {
            Set<Long> ids = siteTemplates(siteUser(r));
            JsonArray a = new JsonArray();
            for (JsonObject t : store.templates) if (ids.contains(t.get("id").getAsLong())) a.add(obj("id", t.get("id"), "name", t.get("name")));
            return a;
        });
        routes.put("phone/creation/getVisitRecordList", r -> {
            Set<Long> ids = siteTemplates(siteUser(r));
            List<JsonObject> l = filter(store.visits, v -> ids.contains(v.get("templateId").getAsLong()));
            return page(r, newestFirst(filter(l, siteFilter(r, "time")), "time"), 20, v -> {
                JsonObject o = v.deepCopy();
                o.addProperty("templateName", str(byId(store.templates, v.get("templateId").getAsLong()), "name"));
                if (!o.has("touristImg")) o.addProperty("touristImg", "img/tourist-" + Math.abs(str(v, "touristName").hashCode() % 8) + ".png");
                return r.urls(o, "touristImg");
            });
        });
        routes.put("phone/order/buyerInfoList", r -> {
            List<JsonObject> l = filter(siteBuyers(siteTemplates(siteUser(r))), siteFilter(r, "payTime"));
            return page(r, l, 20, b -> {
                JsonObject o = b.deepCopy();
                o.addProperty("template_id", b.get("templateId").getAsInt());
                o.addProperty("templateName", str(byId(store.templates, b.get("templateId").getAsLong()), "name"));
                if (str(o, "buyerImg").isEmpty()) o.addProperty("buyerImg", "img/buyer-" + b.get("buyerId").getAsLong() % 8 + ".png");
                return r.urls(o, "buyerImg");
            });
        });
    }

    // ---- cooperation: phone/parner

    JsonObject partnerUser(Req r) throws Fail {
        JsonObject u = r.user();
        if (u.get("employee").getAsInt() == 0) throw new Fail(DENIED, "您还不是合作伙伴");
        return u;
    }

    List<JsonObject> partnerTemplates(JsonObject u) {
        return filter(store.partnerTemplates, pt -> pt.get("partnerId").getAsLong() == u.get("id").getAsLong());
    }

    List<JsonObject> sales(JsonObject pt) {
        return filter(store.partnerSales, s -> s.get("partnerTemplateId").getAsLong() == pt.get("id").getAsLong());
    }

    void partner() {
        routes.put("phone/parner/templateList", r -> page(r, partnerTemplates(partnerUser(r)), 10, pt -> {
            JsonObject t = byId(store.templates, pt.get("templateId").getAsLong());
            String today = StubStore.date(System.currentTimeMillis());
            JsonObject o = r.urls(obj("id", pt.get("id"), "temid", t.get("id"), "tid", t.get("id"), "name", t.get("name"),
                    "mainPic", t.get("mainPic"), "siteName", t.get("siteName"), "cityName", t.get("cityName"),
                    "createTime", pt.get("createTime"), "num", filter(sales(pt), s -> str(s, "otime").startsWith(today)).size(), "qrcode", pt.get("qrcode"),
                    "activePrice", t.get("activePrice"), "marketPrice", t.get("marketPrice"), "freeBuy", t.get("freeBuy")), "mainPic");
            return o;
        }));
        routes.put("phone/parner/templateListSearch", r -> {
            long temid = r.l("temid", 0);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject pt : partnerTemplates(partnerUser(r))) {
                if (temid > 0 && pt.get("templateId").getAsLong() != temid) continue;
                String tname = str(byId(store.templates, pt.get("templateId").getAsLong()), "name");
                for (JsonObject s : sales(pt))
                    if (inDays(str(s, "otime"), r.s("beginTime"), r.s("endTime"))) l.add(obj("name", s.get("name"), "tname", tname, "otime", s.get("otime")));
            }
            return page(r, newestFirst(l, "otime"), 10, JsonObject::deepCopy);
        });
        routes.put("phone/parner/refreshCode", r -> {
            JsonObject u = partnerUser(r), pt = byId(partnerTemplates(u), r.l("id", -1));
            if (pt == null) throw new Fail(FAIL, "合作模板不存在");
            JsonObject t = byId(store.templates, pt.get("templateId").getAsLong());
            pt.addProperty("qrcode", "LV" + t.get("id").getAsString() + "P" + u.get("id").getAsString()
                    + Long.toString(store.nextId++, 36).toUpperCase());
            String now = StubStore.now();
            return obj("id", pt.get("id"), "templateId", t.get("id"), "templateName", t.get("name"), "qrcode", pt.get("qrcode"),
                    "codeTime", now, "createTime", pt.get("createTime"), "updateTime", now, "sellNum", sales(pt).size(),
                    "price", t.get("activePrice"), "parnerId", u.get("id"), "status", 1, "deleteFlag", 0);
        });
    }

    /** Paths answered, for the README and the stand-in's start-up log. */
    List<String> paths() {
        List<String> l = new ArrayList<>(routes.keySet());
        Collections.sort(l);
        return l;
    }
}
