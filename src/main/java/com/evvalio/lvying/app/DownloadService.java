/*
 * Downloads a packaged set of videos in the background and reports the outcome to one listener. A
 * client binds to reach the service through DownloadBinder and registers a DownloadResultListener
 * with setListener. It then starts the service with an intent whose command extra equals
 * CMM_START_DOWNLOAD and whose url extra holds the address. The URL goes to
 * DownloadModel.downloadAndUnZip. Progress, the resulting SampleVideo list and any error are
 * forwarded to the listener when one is set.
 */
package com.evvalio.lvying.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.utils.LogUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class DownloadService extends Service {
    public static final String TAG_URL = "url";
    public static final String TAG_CMM = "cmm";
    public static final int CMM_START_DOWNLOAD = 0x01;
    DownloadModel downloadModel;
    Disposable disposable;

    private DownloadBinder binder = new DownloadBinder();

    DownloadResultListener listener;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command creates a fresh DownloadModel, which replaces any earlier one.
        downloadModel = new DownloadModel(getApplicationContext());
        // A START_STICKY restart can deliver a null intent, and that case is skipped here.
        if (intent != null) startCmm(intent.getIntExtra(TAG_CMM, 0), intent.getStringExtra(TAG_URL));
        return START_STICKY;
    }

    private void startCmm(int cmm, String url) {
        if (cmm == CMM_START_DOWNLOAD) {
            LogUtils2.i("启动服务下载任务-----------》链接：" + url);
            downloadFile(url);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private void downloadFile(String url) {
        downloadModel.downloadAndUnZip(url, new Observer<List<SampleVideo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Only the latest subscription is kept, so onDestroy disposes only that one.
                disposable = d;
            }

            @Override
            public void onNext(List<SampleVideo> videos) {
                LogUtils2.i("下载成功---》");
                // Results that arrive before setListener is called are dropped, not queued.
                if (videos != null && listener != null) {
                    listener.onSamples(videos);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils2.i("下载失败---》");
                if (listener != null) {
                    // Every kind of error reaches the listener as this same fixed user-facing
                    // message.
                    listener.onDownloadFail("视频包下载失败，请确认网络连接后重试。");
                }
            }

            @Override
            public void onComplete() {
            }
        }, new DownloadModel.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }, toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void setListener(DownloadResultListener listener) {
        this.listener = listener;
    }

    public interface DownloadResultListener {
        void onDownloadSucceed(DownloadModel.DownloadResponse response);

        void onDownloadFail(String message);

        void onProgress(int progress);

        void onSamples(List<SampleVideo> videos);
    }
}
