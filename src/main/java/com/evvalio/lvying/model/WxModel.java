/*
 * Single shared object that connects the app to the WeChat Open SDK for login authorization,
 * launching the mini program, payment, sharing a web page, and creating a payment order on the
 * server. Most actions create a fresh IWXAPI and keep it in iwxapi. handleIntent reuses that
 * instance to parse the callback intent WeChat sends back, or builds one from the application
 * context if none exists. loginWx stores a random state string, and handleIntent checks the echoed
 * state on the auth response before passing it on. shareToWx first decodes the thumbnail through
 * Fresco and only then sends the share request.
 */
package com.evvalio.lvying.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.bean.WeixinOrderResponse;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.OrderApi;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;

/**
 * 与微信相关操作数据操作
 */

public class WxModel {
    /**
     * Used both to create every IWXAPI instance and to register the app with WeChat.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Mini program identifier used by wakeUpApplet.
     */
    public static final String USER_NAME = "YOUR_MINI_PROGRAM_USER_NAME";
    IWXAPI iwxapi;
    OrderApi orderApi;
    /**
     * State value of the pending login; null means no login is waiting for a response.
     */
    private String authState;

    /**
     * Holder class: the JVM initializes it on the first getInstance call, creating exactly one
     * WxModel.
     */
    static class Instance{
        public static WxModel instance = new WxModel();
    }


    /**
     * The order API proxy is built once, here; the IWXAPI is created later, per action.
     */
    private WxModel(){
        orderApi = LvyingNetClient.getInstance().obtainClient().create(OrderApi.class);
    }

    public static WxModel getInstance(){
        return Instance.instance;
    }


    /**
     * 处理微信发送过来的请求
     * @param intent 微信请求数据
     * @param eventHandler  事件处理器
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler){
        // 应用进程在用户停留微信期间被回收时，回来时还没有 iwxapi
        if(iwxapi == null) iwxapi = WXAPIFactory.createWXAPI(LvyingApp.lvyingApp, APP_ID, true);
        // Wraps the caller's handler: requests pass straight through, and responses are checked
        // before being forwarded.
        iwxapi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                eventHandler.onReq(req);
            }

            @Override
            public void onResp(BaseResp resp) {
                // Only auth responses are checked; pay, share and mini-program responses reach the
                // handler unchanged.
                if(resp instanceof SendAuth.Resp){
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    // A successful response is accepted only when its state equals the value
                    // loginWx stored. For example, if a new login replaced the stored value, or
                    // the process was recreated and authState is null, the response becomes
                    // ERR_AUTH_DENIED with no code.
                    if(authResp.errCode == BaseResp.ErrCode.ERR_OK
                            && (authState == null || !authState.equals(authResp.state))){
                        authResp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                        authResp.code = null;
                    }
                    // Cleared whatever the outcome, so a second response carrying the same state
                    // is rejected.
                    authState = null;
                }
                eventHandler.onResp(resp);
            }
        });
    }

    /**
     * Fills 16 bytes from SecureRandom and formats each as two lowercase hex digits, giving a
     * 32-character string. Formatter treats a negative byte as unsigned, so every byte still
     * yields exactly two digits.
     */
    private static String newAuthState(){
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * 微信登录
     */
    public void loginWx(Context context){
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // The app is registered before the install check. If WeChat is missing, a toast is shown
        // and any earlier authState is kept.
        iwxapi.registerApp(APP_ID);
        if(!iwxapi.isWXAppInstalled()){
            ToastUtils.show("请先安装微信");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new state is generated for every attempt, replacing the previous one, so only the
        // latest request's response passes the check in handleIntent.
        authState = newAuthState();
        req.state = authState;
        iwxapi.sendReq(req);
    }

    /**
     * 唤起微信小程序
     * @param path 路由path
     */
    public void wakeUpApplet(Context context,String path){
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = USER_NAME; // 填小程序原始id
        // With a null path, req.path is left unset.
        if(path != null){
            req.path = path; // 拉起小程序页面
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        iwxapi.sendReq(req);

        Log.e("拉起小程序-->",path);

    }

    /**
     * 微信订单
     * @param templateId 模板id
     * @param buyNum 购买数量
     */
    public void addWeixinOrder(long templateId,int buyNum,Observer<BaseResponse<WeixinOrderResponse>> observer){
        // subscribeOn affects the upstream wherever it appears in the chain, so the request still
        // runs on the IO pool and results arrive on the main thread.
        orderApi.addWechatOrder(templateId,buyNum).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(observer);
    }

    /**
     * 微信支付
     */
    public void payByWx(WeixinOrderResponse weixinOrderResponse){
        // The fields are copied as received from the order response, which also carries the sign
        // that goes out with them.
        PayReq request = new PayReq();
        request.appId = weixinOrderResponse.appid;
        request.partnerId = weixinOrderResponse.partnerid;
        request.prepayId = weixinOrderResponse.prepayid;
        request.packageValue = weixinOrderResponse.pkg;
        request.nonceStr = weixinOrderResponse.noncestr;
        request.timeStamp= weixinOrderResponse.timestamp;
        request.sign= weixinOrderResponse.sign;

        // Uses the application context because this method receives no Context.
        iwxapi = WXAPIFactory.createWXAPI(LvyingApp.lvyingApp, WxModel.APP_ID, true);
        iwxapi.registerApp(WxModel.APP_ID);
        iwxapi.sendReq(request);
    }

    /**
     * 分享到微信
     * @param isSession false 分享到朋友圈  true分享到朋友
     * @param title 分享标题
     * @param desc 分享描述
     * @param decorationUrl 缩略图地址
     */
    public void shareToWx(Context ctx,boolean isSession,String linkUrl,String title,String desc,String decorationUrl){
        // Resizing to 80x80 keeps the thumbnail small for the SDK's thumbnail size limit.
        // FULL_FETCH allows the image to be downloaded when it is not cached.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(decorationUrl))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(80, 80)).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // 注意此处是订阅在ui线程还是在bg线程
        // For Android , 支持执行在 UiThreadImmediateExecutorService 和 CallerThreadExecutor
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(request, ctx);
        // The UI-thread immediate executor runs these callbacks on the main thread, so share is
        // called there.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap decorateBitmap) {
                // The decoded bitmap belongs to Fresco and is released after this callback
                // returns, so a copy is passed to share. On failure nothing is shared.
                Bitmap bitmap = decorateBitmap.copy(Bitmap.Config.ARGB_8888, false);
                share(ctx,isSession,linkUrl,title,desc,bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());


    }

    /**
     * 分享到微信
     * @param isContact true,分享好友，false 分享朋友圈
     * @param linkUrl 微信链接
     * @param title 标题
     * @param description 描述
     * @param thumbBitmap 缩略图
     */
    private void share(Context ctx,boolean isContact, String linkUrl, String title, String description, Bitmap thumbBitmap){
        Log.e("微信分享的内容--->",linkUrl+"__"+title+"___"+description+"___"+thumbBitmap.getByteCount());
        iwxapi = WXAPIFactory.createWXAPI(ctx, APP_ID, true);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webPage");
        req.message = msg;
        // true sends to a chat (WXSceneSession), false posts to the timeline (WXSceneTimeline).
        req.scene = isContact ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        iwxapi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Adds the current millisecond time to the type, so "webPage" becomes "webPage" followed
        // by the millis digits. A null type yields just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
