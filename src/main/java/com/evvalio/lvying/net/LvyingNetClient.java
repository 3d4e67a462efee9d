/*
 * Builds two lazily created Retrofit instances that share one Gson and the same base URL. One adds
 * the stored login token to each request; the other wraps response bodies so that reading them
 * reports progress. Progress is tied to a download by its exact URL string: a caller registers a
 * listener under the URL, the network interceptor looks it up when the response arrives, and the
 * wrapped body calls it on every read. A listener stays registered until removeListener is called
 * with the same URL.
 */
package com.evvalio.lvying.net;

import android.text.TextUtils;

import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.db.TinyDb;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络客户端：Retrofit（Gson + RxJava2）over OkHttp，基础地址为 Urls.BASE_URL。
 * 接口请求都带上登录 token（TinyDb "token"），放在请求头 {@value #TOKEN_HEADER}；未登录时不带。
 * 下载客户端（obtainProgressClient）按 url 把下载字节进度报给 addListener 注册的监听。
 */
public class LvyingNetClient {

    public static final String TOKEN_HEADER = "token";

    private static final LvyingNetClient INSTANCE = new LvyingNetClient();

    /**
     * Concurrent map because callers add listeners from their own threads while OkHttp reads the
     * map on its network threads. There is one listener per URL; a second addListener for the same
     * URL replaces the first.
     */
    private final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();
    /**
     * Gson parses JSONObject fields through JSONObjectAdapter rather than by reflection. nullSafe
     * maps a JSON null to null without reaching the adapter.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JSONObjectAdapter().nullSafe())
            .create();
    private Retrofit client;
    private Retrofit progressClient;

    public static LvyingNetClient getInstance() {
        return INSTANCE;
    }

    /** 接口客户端（带 token） */
    public synchronized Retrofit obtainClient() {
        // Synchronized, so concurrent first calls build only one client; every later call reuses
        // it.
        if (client == null) {
            OkHttpClient http = baseBuilder().addInterceptor(new TokenInterceptor()).build();
            client = build(http);
        }
        return client;
    }

    /** 下载客户端：@Url 动态地址，响应体按 url 报告进度 */
    public synchronized Retrofit obtainProgressClient() {
        if (progressClient == null) {
            // The read timeout is 120 s instead of the base 30 s, while connect at 15 s and write
            // at 60 s are inherited. The progress interceptor is added as a network interceptor,
            // so it runs for each network request, including redirect hops.
            OkHttpClient http = baseBuilder().readTimeout(120, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new ProgressInterceptor()).build();
            progressClient = build(http);
        }
        return progressClient;
    }

    public void addListener(String url, ProgressListener listener) {
        // A null URL or listener is ignored rather than stored, since ConcurrentHashMap rejects
        // null keys and values.
        if (url != null && listener != null) listeners.put(url, listener);
    }

    public void removeListener(String url) {
        if (url != null) listeners.remove(url);
    }

    private OkHttpClient.Builder baseBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
    }

    private Retrofit build(OkHttpClient http) {
        return new Retrofit.Builder()
                .baseUrl(Urls.BASE_URL)
                .client(http)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /** 当前登录 token；未登录为 "" */
    static String currentToken() {
        // Before Application.onCreate has run there is no context to read preferences from, so
        // requests go out without a token.
        if (LvyingApp.lvyingApp == null) return "";
        return new TinyDb(LvyingApp.lvyingApp).getString(Constants.P_KEY.KEY_TOKEN);
    }

    static class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String token = currentToken();
            // Skipped when the token is empty or the request already sets the header itself, so a
            // header set explicitly on an endpoint wins over the stored token.
            if (!TextUtils.isEmpty(token) && request.header(TOKEN_HEADER) == null) {
                request = request.newBuilder().header(TOKEN_HEADER, token).build();
            }
            return chain.proceed(request);
        }
    }

    class ProgressInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            // The key is the full URL string of this network request, query included, so it must
            // equal the string passed to addListener exactly. After a redirect, the redirected
            // hop's URL is the one looked up.
            ProgressListener listener = listeners.get(chain.request().url().toString());
            // Without a listener the response is returned untouched, and no byte counting happens.
            if (listener == null || response.body() == null) return response;
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
        }
    }

    /** 读取响应体时累计字节，回调 onProgress(已读, 总长, 是否读完) */
    static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped lazily and cached, so repeated source() calls share one counter instead of
            // starting over.
            if (source == null) source = Okio.buffer(counting(body.source()));
            return source;
        }

        private Source counting(Source delegate) {
            return new ForwardingSource(delegate) {
                // Running total for this body only. Each wrapped response gets its own anonymous
                // source and counts from zero.
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // A return of -1 marks end of stream and is not added. For a 10000-byte body,
                    // reads of 8192 and 1808 bytes and then -1 report (8192, 10000, false),
                    // (10000, 10000, false) and (10000, 10000, true).
                    if (n != -1) read += n;
                    // Called on the thread that reads the body, once per read including the final
                    // one, so listeners must move UI work to the main thread themselves. The total
                    // is -1 when the server sends no length.
                    listener.onProgress(read, body.contentLength(), n == -1);
                    return n;
                }
            };
        }
    }

    /** 很多接口声明 BaseResponse&lt;JSONObject&gt;：obj 是对象时转成 JSONObject，否则为 null */
    static class JSONObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            // Writes the object's JSON text verbatim. Nulls never reach here because of nullSafe.
            out.jsonValue(value.toString());
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            // Arrays, strings, numbers and booleans are consumed and replaced by null, which
            // leaves the reader after the value. For example, "obj": [] gives null.
            if (in.peek() != JsonToken.BEGIN_OBJECT) {
                in.skipValue();
                return null;
            }
            try {
                // Reads the object into a Gson tree, then parses its text again with org.json. A
                // JSONException yields null for this field instead of failing the whole response.
                return new JSONObject(JsonParser.parseReader(in).toString());
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
