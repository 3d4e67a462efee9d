/*
 * Shows either a web page or a block of HTML text in a WebView under the title bar. The static
 * launchers pack a URL, title, share data or HTML body into the intent extras. onCreate binds the
 * views, receiveData copies those extras into fields, and initViews configures the WebView and
 * picks what to load, with a non-empty INFO extra winning over the URL. The bound share button
 * opens a ShareDialog from the URL and share extras, and Back walks the WebView history before
 * closing.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.widget.ShareDialog;

/**
 * 内容网页
 */

public class ContentWebViewActivity extends BaseActivity {

    /**
     * Extra keys read back in receiveData and onClick; isAoqi, from and author use literal keys
     * instead.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String INFO = "info";
    public static final String SHARE = "share";
    public static final String SHARE_TITLE = "share_title";
    public static final String SHARE_INFO = "share_info";
    public static final String MAIN_PIC = "main_pic";
    private boolean isAoqi;
    private String mAuthor;
    private String mFrom;

    /**
     * Opens a plain page: only URL and TITLE are set, so the share button keeps its layout
     * visibility.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, ContentWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(TITLE, title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The info text goes under SHARE_INFO, not INFO, so it only reaches the share dialog and the
     * page is still loaded from url.
     */
    public static void startActivity2Share(Context context, String url, String title, String info, String main_pic, boolean isShare, String share_title) {
        Intent intent = new Intent(context, ContentWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(TITLE, title);
        bundle.putString(SHARE_INFO, info);
        bundle.putString(MAIN_PIC, main_pic);
        bundle.putBoolean(SHARE, isShare);
        bundle.putString(SHARE_TITLE, share_title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * No URL is set here, so the page is built from the HTML text and the share click does nothing
     * because mUrl stays empty.
     */
    public static void startActivityWithData(Context context, String mInfos, String title, boolean isAoqi, String from, String author) {
        Intent intent = new Intent(context, ContentWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(INFO, mInfos);
        bundle.putString(TITLE, title);
        bundle.putBoolean("isAoqi", isAoqi);
        bundle.putString("from", from);
        bundle.putString("author", author);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private WebView mWvContent;
    private String mUrl;
    private String mTitle;
    private String mInfos;

    private ProgressBar mPbLoadding;
    @BindView(R.id.btn_title_bar_share)
    ImageView btnShareImg;
    private String picImgUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_webview);
        // Binding must come first because receiveData touches btnShareImg, and initViews depends
        // on the fields that receiveData fills.
        ButterKnife.bind(this);

        //获取点击的item对应的link
        receiveData();

        //init views
        initViews();

    }

    private void receiveData() {
        mUrl = getIntent().getStringExtra(URL);
        if (!TextUtils.isEmpty(mUrl) && !mUrl.startsWith("http")) {
            mUrl = "http://" + mUrl;
        }
        // The share button is made visible only when the SHARE extra is true; otherwise its layout
        // visibility is kept.
        if (getIntent().getBooleanExtra(SHARE, false)) {
            btnShareImg.setVisibility(View.VISIBLE);
        }
        picImgUrl = getIntent().getStringExtra(MAIN_PIC);
        mTitle = getIntent().getStringExtra(TITLE);
        mInfos = getIntent().getStringExtra(INFO);
        isAoqi = getIntent().getBooleanExtra("isAoqi", false);
        mAuthor = getIntent().getStringExtra("author");
        mFrom = getIntent().getStringExtra("from");
    }

    public void initViews() {
        mWvContent = findViewById(R.id.wv_content);
        mPbLoadding = findViewById(R.id.pb_loadding);
        // In the isAoqi mode the bar shows a fixed caption, because the real title is drawn in the
        // page header instead.
        if (isAoqi) {
            setCenterTitle("旅影");
        } else {
            setCenterTitle(mTitle);
        }


        //获取WebSettings对象，用于配置各种WebView的参数
        WebSettings webSettings = mWvContent.getSettings();

        //开启js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBlockNetworkImage(false);//显示网络图像
        //如果是5.0以上，设置webView混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP resources on API 21 and later.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportMultipleWindows(true);

        //开启DOM storage
        webSettings.setDomStorageEnabled(true);

        //不使用缓存，始终从网络加载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //开启AppCache
        webSettings.setAppCacheEnabled(true);

        //开启文件读取
        webSettings.setAllowFileAccess(true);

        //最大空间设置为8M
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        //打开App缓存功能
        webSettings.setAppCacheEnabled(true);

        //在webview上设置监听，方便触发
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner after each page load and, when no title was passed, falls back
                // to the document's own title.
                mPbLoadding.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mTitle)) {
                    setCenterTitle(view.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again for each navigation inside the WebView, including link clicks.
                mPbLoadding.setVisibility(View.VISIBLE);
            }
        });

        // Non-empty HTML text takes priority; the URL is loaded only when INFO is missing or
        // empty.
        if (!TextUtils.isEmpty(mInfos)) {
            // The text is run through Html.fromHtml and turned back into a string before it is
            // placed in the page body.
            mInfos = Html.fromHtml(mInfos).toString();
            // Builds a header from title, source and author, each HTML-encoded; String.valueOf
            // turns a missing value into the text null, so a null author shows Author: null.
            if (isAoqi) {
                mInfos = "<html><style>body{margin-left:3vw;margin-right:3vw;font-size:4vw;}img{width:100%;text-align:center}div{font-size:4vw;}p{font-size:4vw;}.title{margin-top:3vw;font-size:5vw;text-align:left}.from{font-size:4vw;color:#999999;text-align:left;float:left;}.author{font-size:4vw;color:#999999;float:right;text-align:right;}.info{margin-top:4vw}.content{margin-top:14vw}</style><meta name=\"viewport\" content=\"width=device-width,user-scalable=no\" /><body><div class=\"title\">" + TextUtils.htmlEncode(String.valueOf(mTitle)) + "</div>" +
                        "<div class=\"info\"><div class=\"from\">From: " + TextUtils.htmlEncode(String.valueOf(mFrom)) + "</div>" +
                        "<div class=\"author\">Author: " + TextUtils.htmlEncode(String.valueOf(mAuthor)) + "</div></div>" +
                        "<div class=\"content\">" + mInfos + "<content></body></html>";
            } else {
                // Same stylesheet with an empty title div, so the body keeps the same spacing
                // without a header.
                mInfos = "<html><style>body{margin-left:3vw;margin-right:3vw;font-size:4vw;}img{width:100%;text-align:center}div{font-size:4vw;}p{font-size:4vw;}.title{margin-top:3vw;font-size:5vw;text-align:left}.from{font-size:4vw;color:#999999;text-align:left;float:left;}.author{font-size:4vw;color:#999999;float:right;text-align:right;}.info{margin-top:4vw}.content{margin-top:14vw}</style><meta name=\"viewport\" content=\"width=device-width,user-scalable=no\" /><body><div class=\"title\"></div>"
                        + mInfos + "<content></body></html>";
            }
            mWvContent.getSettings().setDefaultTextEncodingName("utf-8");
            mWvContent.getSettings().setDefaultFontSize(18);
            // With a base URL the data is not parsed as a URL, so the '#' in the colours stays.
            mWvContent.loadDataWithBaseURL(null, mInfos, "text/html", "utf-8", null);
        } else {
            // mUrl may be null or empty here when neither INFO nor URL was passed.
            mWvContent.loadUrl(mUrl);
        }

    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter.
        return null;
    }

    @OnClick(R.id.btn_title_bar_share)
    public void onClick(View v) {
        // Sharing needs a URL, so pages built from HTML text alone cannot be shared; a null
        // picture URL is replaced with an empty string for the dialog.
        if (!TextUtils.isEmpty(mUrl)) {
            if (picImgUrl == null) {
                picImgUrl = "";
            }
            String info = getIntent().getStringExtra(SHARE_INFO);
            String title = getIntent().getStringExtra(SHARE_TITLE);
            new ShareDialog(this, mUrl, title, picImgUrl, info)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the activity only when
        // there is nothing left to go back to.
        if (mWvContent.canGoBack()) {
            mWvContent.goBack();
        } else {
            finish();
        }
    }


}
