/*
 * Wraps the Qiniu SDK upload in an RxJava Observable that reports progress and then the final file
 * URL. One static UploadManager is built at class load from an optional host setting and serves
 * every instance, and getInstance returns a lazily created shared QiniuUploadManager. Each
 * subscription to put starts one upload. SDK progress callbacks become intermediate UploadResult
 * events, and the completion callback either emits the final event and ends the stream or ends it
 * with an error.
 */
package com.evvalio.lvying.net;

import com.evvalio.lvying.utils.LogUtils2;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUploadManager {
    /**
     * Initialised when the class loads, so lvying.uploadHost must be set before the class is first
     * used; later changes to the property are not seen.
     */
    public static  UploadManager uploadManager = newUploadManager();

    /**
     * With the lvying.uploadHost setting (for example "http://127.0.0.1:8080") uploads go to that
     * host, and the SDK's usage statistics stay off; without it the SDK uses Qiniu's own hosts.
     */
    static UploadManager newUploadManager() {
        String host = System.getProperty("lvying.uploadHost");
        if (host == null || host.isEmpty()) return new UploadManager();
        com.qiniu.android.collect.Config.isRecord = com.qiniu.android.collect.Config.isUpload = false;
        return new UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                .zone(new com.qiniu.android.common.FixedZone(new String[]{host.replaceFirst("^https?://", "")}))
                .useHttps(host.startsWith("https://")).build());
    }
    public QiniuUploadManager(){
    }

    /**
     * Holder class: its field is created the first time getInstance touches it, and JVM class
     * initialisation makes that happen once.
     */
    static class Instance{
        public static QiniuUploadManager manager=new QiniuUploadManager();
    }
    public static QiniuUploadManager getInstance(){
        return Instance.manager;
    }
    /**
     * Nothing is uploaded until subscription, and each new subscriber starts a separate upload of
     * the same file.
     */
    public Observable<UploadResult> put(String path,String fileName,String token){
        LogUtils2.i("------------->上传流程：开始上传-->"+path);
        return  Observable.create(new ObservableOnSubscribe<UploadResult>() {
            @Override
            public void subscribe(ObservableEmitter<UploadResult> observableEmitter) throws Exception {
                uploadManager.put(path, fileName, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // The final onNext, onComplete or onError is emitted from this new
                                // thread rather than from the thread that ran the SDK callback.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        if (res!=null && info.isOK()){
                                        try {
                                            String url=Urls.QINIU_HOST+res.getString("key");
                                            LogUtils2.i("------------->上传流程：上传成功-->"+url);
                                            // The final event reports present as 1 together with
                                            // the URL, and the stream then completes.
                                            observableEmitter.onNext(new UploadResult(true,1,url));
                                            observableEmitter.onComplete();
                                        } catch (JSONException e) {
                                            observableEmitter.onError(e);
                                        }} else {
                                            // A failed upload ends the stream with an error, so
                                            // callers can report it.
                                            observableEmitter.onError(new java.io.IOException("upload failed: " + info));
                                        }
                                    }
                                }.start();
                            }
                        }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                LogUtils2.i("------------->上传流程：上传中，进度："+percent);

                                // Intermediate events carry isSucceed false and a null url, so
                                // only the final event has a URL.
                                observableEmitter.onNext(new UploadResult(false,percent,null));
                            }
                        }, null));
            }
        });
    }

    public static class UploadResult{
        public String url;
        public double  present;
        public boolean isSucceed;

        public UploadResult(boolean isSucceed,double present,String url){
            this.isSucceed=isSucceed;
            this.present=present;
            this.url=url;
        }
    }

}
