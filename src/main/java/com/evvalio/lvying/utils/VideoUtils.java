/*
 * Fills a SampleVideo's cover image path, duration, index and id from its file. When a cover is
 * wanted but no frame can be read, the video is transcoded through EpEditor into a "100"-prefixed
 * copy that replaces the original, and the cover is read again. execVideo keeps the calling thread
 * waiting on the shared lock until one of the editor callbacks notifies it, so transcodes run one
 * at a time. Either way the caller's listener receives onSuccess once the fields are set.
 */
package com.evvalio.lvying.utils;

import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.bean.SampleVideo;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.util.UUID;

public class VideoUtils {

    /**
     * Shared monitor: execVideo holds it and waits on it, and the transcode callbacks notify it to
     * release the waiting thread.
     */
    private Object lock = new Object();

    //填充视频的封面路径、时长、序号和id，无法取得封面时先转码再取
    public void prepareSampleVideo(final SampleVideo video, final Context context, boolean isThumbnail, final long idx, final OnEditorListener listener) throws Exception {

        // A null video returns without calling the listener.
        if (video == null) return;

        new File( LvyingApp.lvyingApp.getExternalFilesDir("video/" + video.parentName).toString() );
        // An empty path leaves every field unset and the listener uncalled.
        if (!TextUtils.isEmpty(video.path)) {
            if (isThumbnail) {
                final File file = new File(video.path);

                String albumPath = LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD") + "/" + video.parentName + File.separator + file.getName().replace(".mp4", ".jpg");
                Bitmap bitmap = VideoUitls.getVideoThumbnail(video.path);
                Log.e("数据库源A-->", file.getAbsolutePath() + "___" + albumPath);
                if (bitmap != null) {
                    // The frame is saved as the cover, then recycled to free its pixel memory.
                    BitmapUtils.write(bitmap, albumPath);

                    if (bitmap != null) {
                        try {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            Log.e("回收异常-->", getClass().getName());
                        }
                    }
                    video.album = albumPath;
                    // The duration value is divided by 1000 as a float, so 12500 becomes 12.5.
                    video.duration = VideoUitls.getDuration(video.path) / (float) 1000;
                    video.idx = idx;
                    // A fresh random id on every call, so preparing the same video twice gives two
                    // different ids.
                    video.id = UUID.randomUUID().toString();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    // No frame could be read, so the file is transcoded and the cover is taken
                    // from the new file.
                    execVideo(video.path, new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            File file = new File(video.path);
                            // The original is deleted, then the transcoded "100"-prefixed path and
                            // the original name are passed to FileUtils.rename, so video.path
                            // refers to the new file afterwards.
                            file.delete();
                            FileUtils.rename(file.getAbsolutePath().replace(file.getName(), "100" + file.getName()), file.getName());
                            String albumPath = LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD") + "/" + video.parentName + File.separator + file.getName().replace(".mp4", ".jpg");
                            Bitmap bitmap = VideoUitls.getVideoThumbnail(video.path);
                            Log.e("数据库源B-->", file.getAbsolutePath() + "___" + albumPath);
                            if (bitmap != null) {
                                try {
                                    BitmapUtils.write(bitmap, albumPath);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                } catch (Exception e) {
                                    Log.e("回收异常", "VideoUtils");
                                }
                            }
                            video.album = albumPath;
                            video.duration = VideoUitls.getDuration(video.path) / (float) 1000;
                            video.idx = idx;
                            video.id = UUID.randomUUID().toString();
                            // The listener runs before notify, so it finishes before the thread
                            // waiting in execVideo resumes.
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            synchronized (lock) {
                                lock.notify();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed transcode still reports onSuccess, with an empty cover path
                            // and the duration read from the untouched file.
                            video.album = "";
                            video.duration = VideoUitls.getDuration(video.path) / (float) 1000;
                            video.idx = idx;
                            video.id = UUID.randomUUID().toString();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            synchronized (lock) {
                                lock.notify();
                            }
                        }

                        @Override
                        public void onProgress(float v) {

                        }
                    });
                }
            } else {

                // No cover is written or checked here; the expected cover path is only computed
                // and stored.
                File file = new File(video.path);
                String albumPath = LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD") + "/" + video.parentName + File.separator + file.getName().replace(".mp4", ".jpg");
                Log.e("数据库源C-->", file.getAbsolutePath() + "___" + albumPath);
                video.album = albumPath;
                video.duration = VideoUitls.getDuration(video.path) / (float) 1000;
                video.idx = idx;
                video.id = UUID.randomUUID().toString();
                if (listener != null) {
                    listener.onSuccess();
                }

            }


        }


    }

    public void execVideo(String source, OnEditorListener onEditorListener) {
        // Holding the lock across the start and the wait makes concurrent callers queue behind the
        // transcode in progress.
        synchronized (lock) {
            LogUtils2.i("--------------------------->getLock");
            EpVideo epVideo = new EpVideo(source);
            File file = new File(source);
            // The output goes next to the source with "100" prefixed to its name, for example
            // /x/clip.mp4 becomes /x/100clip.mp4.
            String outFile = file.getAbsolutePath().replace(file.getName(), "100" + file.getName());
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outFile);
            // Width and height come from Constants; the frame rate is 30 and the bit rate is
            // passed as 10 in EpEditor's own units.
            outputOption.setWidth(Constants.NUMBER.VIDEO_WIDTH);
            outputOption.setHeight(Constants.NUMBER.VIDEO_HEIGHT);
            outputOption.frameRate = 30;
            outputOption.bitRate = 10;

            EpEditor.exec(epVideo, outputOption, onEditorListener);
            try {
                // wait releases the monitor so a callback's synchronized block can run and notify.
                // An interrupt prints its trace and returns without waiting further.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
