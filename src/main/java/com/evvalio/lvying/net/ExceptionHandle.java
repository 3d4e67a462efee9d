/*
 * Maps any Throwable from a request chain to one ResponeThrowable that carries a numeric code and
 * a message for the user. The instanceof checks run in order and the first match wins, so their
 * order decides which code a subclass gets. Callers compare the resulting code against the
 * constants below.
 */
package com.evvalio.lvying.net;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 把请求中的异常统一转成带错误码和提示语的 ResponeThrowable
 */
public class ExceptionHandle {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int SSL_ERROR = 1005;
    public static final int TIMEOUT_ERROR = 1006;

    public static ResponeThrowable handleException(Throwable e) {
        // An error that is already converted passes through unchanged, so calling this twice along
        // a chain keeps the first code and message.
        if (e instanceof ResponeThrowable) return (ResponeThrowable) e;
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            int httpCode = ((HttpException) e).code();
            ex = new ResponeThrowable(e, HTTP_ERROR);
            // For example, code 504 gives "请求超时(504)" and code 404 gives "网络错误(404)".
            ex.message = (httpCode == 408 || httpCode == 504 ? "请求超时" : "网络错误") + "(" + httpCode + ")";
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException || e instanceof EOFException
                || e instanceof JSONException || e instanceof ParseException) {
            // 响应体不是约定的 JSON（空、HTML、字段类型不符）
            ex = new ResponeThrowable(e, PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ex = new ResponeThrowable(e, NETWORK_ERROR);
            ex.message = "连接失败，请检查网络";
        } else if (e instanceof SSLException) {
            ex = new ResponeThrowable(e, SSL_ERROR);
            ex.message = "证书验证失败";
        } else if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            ex = new ResponeThrowable(e, TIMEOUT_ERROR);
            ex.message = "连接超时";
        } else {
            // Anything unmatched keeps the constructor's default message.
            ex = new ResponeThrowable(e, UNKNOWN);
        }
        return ex;
    }

    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
            // Default text; the handler overwrites it for every recognised type.
            this.message = "未知错误";
        }

        /** 可直接展示给用户的提示语 */
        @Override
        public String getMessage() {
            return message;
        }
    }
}
