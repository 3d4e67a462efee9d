// Stand-in for com.tencent.tauth.Tencent (Tencent QQ Open SDK, not served here): a plain share.
// shareToQQ / shareToQzone check the share bundle, hand the text (title, summary, link) to QQ through
// the platform's ACTION_SEND (to QQ itself when it is installed, otherwise to the system chooser) and
// answer through the listener on the main thread: onComplete with {"ret":0} once the share screen was
// started, onError when the bundle lacks a title or link or nothing can take the share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Keys of the share bundle. */
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";

    public static final int ERROR_PARAM = -6;
    public static final int ERROR_UNKNOWN = -5;

    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (context == null) return null;
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "QQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "QQ空间");
    }

    private void share(Activity activity, Bundle params, final IUiListener listener, String target) {
        String title = params == null ? null : params.getString(SHARE_TO_QQ_TITLE);
        String url = params == null ? null : params.getString(SHARE_TO_QQ_TARGET_URL);
        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            answerError(listener, new UiError(ERROR_PARAM, "分享参数不完整", "title and targetUrl are required"));
            return;
        }
        StringBuilder text = new StringBuilder(title);
        String summary = params.getString(SHARE_TO_QQ_SUMMARY);
        if (!TextUtils.isEmpty(summary)) text.append('\n').append(summary);
        text.append('\n').append(url);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent toQQ = new Intent(send).setPackage(QQ_PACKAGE);
        Intent intent = toQQ.resolveActivity(activity.getPackageManager()) != null
                ? toQQ : Intent.createChooser(send, "分享到" + target);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            answerError(listener, new UiError(ERROR_UNKNOWN, "没有可以分享的应用", e.getMessage()));
            return;
        }
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException ignored) {
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(result);
            }
        });
    }

    private static void answerError(final IUiListener listener, final UiError error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(error);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
