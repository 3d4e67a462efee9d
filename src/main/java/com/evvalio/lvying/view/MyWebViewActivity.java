/*
 * Fetches the privacy policy from PRIVACY_HOST plus "get_privacy_agreement" with OkHttp and shows
 * it as HTML in a WebView. The JSON reply carries a "result" field holding another JSON object
 * whose "content" field is the HTML. Any failure, non-200 status or parse error is only logged,
 * and the page stays blank.
 */
package com.evvalio.lvying.view;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.evvalio.lvying.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 用webview的方式显示隐私协议
 */
public class MyWebViewActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_webview);
        webView = findViewById(R.id.wv_content);
        initView();
    }
    /**
     * The request is enqueued asynchronously. OkHttp runs the callbacks on a background thread, so
     * the WebView is only touched through runOnUiThread.
     */
    private void initView(){
        setCenterTitle("隐私政策");

        // A new client is built for each screen opening.
        OkHttpClient.Builder mBuilder = new OkHttpClient().newBuilder();
        OkHttpClient mOkHttpClient = mBuilder.build();

        String url=com.evvalio.lvying.net.Urls.PRIVACY_HOST+"get_privacy_agreement";
        Request.Builder mBuild = new Request.Builder();
        Request request = mBuild.url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.e("okhttp异常-->", e + "");
            }
            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // Only status 200 is parsed; any other code is logged.
                if(response.code() == 200){
                    try {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        String resultInfo = json.getString("result");

                         // "result" is read as text and parsed again into an object before
                         // "content" is taken from it.
                         JSONObject content = new JSONObject(resultInfo);
                         // 文本内容
                         String contentHtml = content.getString("content");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("文本内容-->",webView+"___"+contentHtml);
                                        // The HTML is loaded with an empty base URL and UTF-8
                                        // encoding.
                                        webView.loadDataWithBaseURL("", contentHtml, "text/html", "utf-8","");
                                    }
                                });

                    }catch (Exception e){
                        // Covers a missing body, malformed JSON and a missing "result" or
                        // "content" key.
                        Log.e("okhttp解析异常-->", e + "");
                    }



                }else{
                    Log.e("okhttp失败-->", response.code() + "");
                }
            }
        });


    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
