/*
 * Offers three ways to replace the media of a SampleVideo given through setVideo: record, pick a
 * video, or pick a picture. Picks go through Matisse, and their results arrive in
 * onActivityResult, which the host activity has to forward. A picked video is sent to a clip
 * screen. A picture is turned into a slow-zoom video by image2video and EpEditor. The clip and
 * picture paths end in result(), which writes a thumbnail, fills the replace fields of the video
 * and posts it on the event bus.
 */
package com.evvalio.lvying.widget;

import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.qqtheme.framework.util.ScreenUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.utils.BitmapUtils;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.ImageSelectUtils;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.ClipVideoActivity;
import com.evvalio.lvying.view.RecordActivity;
import com.example.thridlib.clipimage.ClipImageActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class AddSelectedWindow extends BasePopupWindow implements View.OnClickListener {
    TextView recordVideo, selectVideo, selectPic;
    SampleVideo video;
    Activity context;
    Disposable disposable;
    /**
     * destory() recycles whichever bitmaps are still reachable through these soft references,
     * keyed by int.
     */
    SparseArray<SoftReference<Bitmap>> imgs = new SparseArray<>();
    /**
     * Request codes handed to Matisse; onActivityResult compares against them to tell a picked
     * video from a picked picture.
     */
    public static final int REQUEST_VIDEO_CODE = 0x01, REQUEST_PIC_CODE = 0x02;
    /**
     * Output path of the cropped picture. It is set just before ClipImageActivity starts and read
     * when request 10011 returns, so it must survive between the two calls.
     */
    private String tempImagePath;
    /**
     * Where ClipVideoActivity writes the clipped video. It is set before that screen starts and
     * handed to result() when request 10056 returns OK.
     */
    private String clipVideoOutPath;

    /**
     * Inflates the menu and routes all three entries to onClick. The fixed 170 by 180 dp size is
     * set after setContentView because BasePopupWindow.setContentView resets width and height to
     * WRAP_CONTENT.
     */
    public AddSelectedWindow(BaseActivity context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_add_selected, null);
        recordVideo = view.findViewById(R.id.tv_record_video);
        recordVideo.setOnClickListener(this);
        selectVideo = view.findViewById(R.id.tv_select_video);
        selectVideo.setOnClickListener(this);
        selectPic = view.findViewById(R.id.tv_select_pic);
        selectPic.setOnClickListener(this);
        setContentView(view);
        setWidth(DisplayUtil.dip2px(context, 170));
        setHeight(DisplayUtil.dip2px(context, 180));
    }

    /**
     * Each entry starts its screen, and then the window dismisses itself, which also restores the
     * activity's background alpha through BasePopupWindow. Record only dismisses when no video has
     * been set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_video:
                if (video != null) {
                    RecordActivity.startActivity(context, video);
                }
                break;
            case R.id.tv_select_video://选择视频
                // Single-choice video picker with camera capture off and grid cells a third of the
                // screen width; the choice comes back to the activity with REQUEST_VIDEO_CODE.
                Matisse.from(context)
                        .choose(MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(1)
                        .capture(false)
                        .captureStrategy(
                                new CaptureStrategy(false, "com.evvalio.lvying.provider"))
                        .gridExpectedSize(
                                ScreenUtils.widthPixels(context) / 3)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_VIDEO_CODE);

                break;
            case R.id.tv_select_pic://选择照片
                // The same picker limited to one image; its result comes back with
                // REQUEST_PIC_CODE.
                Matisse.from(context)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .capture(false)
                        .captureStrategy(
                                new CaptureStrategy(false, "com.evvalio.lvying.provider"))
                        .gridExpectedSize(
                                ScreenUtils.widthPixels(context) / 3)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_PIC_CODE);
                break;
        }
        dismiss();
    }

    /**
     * Target of every replacement. It must be set before a pick result arrives, because the
     * handlers read maxDuration from it and result() writes the replace fields on it.
     */
    public void setVideo(SampleVideo video) {
        this.video = video;
    }

    /**
     * super.show() dims the activity to 0.6 alpha; the window is then centred over the first child
     * of the content view.
     */
    @Override
    public void show() {
        super.show();
        showAtLocation(((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }

    /**
     * Dispatches on request code. 10056 is the clip screen's return, REQUEST_VIDEO_CODE a picked
     * video, 10011 the crop screen's return, and REQUEST_PIC_CODE a picked picture. Any other code
     * goes to ImageSelectUtils.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //剪切视频
        if (requestCode == 10056 && resultCode == Activity.RESULT_OK) {
            // result() reads video metadata and writes a thumbnail file, so it runs on the io
            // scheduler. It hides the dialog itself from the UI thread, and the consumer hides it
            // again on the main thread.
            activity.showProgressDialog();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    result(clipVideoOutPath);
                    emitter.onNext("");
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            activity.hideProgressDialog();
                        }
                    });
        }
        //视频选择
        else if (requestCode == REQUEST_VIDEO_CODE) {
            // Only an OK result with a non-null intent goes on; a cancelled pick is ignored.
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }

                // maxSelectable(1) was set on the picker, so only the first path is used.
                final List<String> videoPaths = Matisse.obtainPathResult(data);
                if (videoPaths != null && videoPaths.size() > 0) {
                    // A temp output file is chosen and the clip screen is launched from an io
                    // thread. Its result comes back as request 10056, where clipVideoOutPath is
                    // picked up.
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            String videoPath = videoPaths.get(0);
                            clipVideoOutPath = FileUtils.getTempVideoFile().getAbsolutePath();
                            // video.maxDuration caps the clip length, so setVideo must have been
                            // called before this result arrives.
                            ClipVideoActivity.start(context, videoPath, clipVideoOutPath, video.maxDuration, 10056);
                            emitter.onNext("");
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    activity.hideProgressDialog();
                                }
                            });
                } else {
                    android.util.Log.e("获取资源-->", "返回视频失败");
                }
            }
        } else if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            // tempImagePath now holds the picture written by ClipImageActivity, which is converted
            // to a video like a directly picked one.
            toVideoByImagePath(tempImagePath);
        } else if (requestCode == REQUEST_PIC_CODE) {

            if (data == null) {
                return;
            }
            // The first picked picture goes to toVideoByImagePath uncropped.
            List<String> images = Matisse.obtainPathResult(data);
            if (images != null && images.size() > 0) {
                FileUtils.getImageAbsolutePath(context, Uri.parse(images.get(0)));
                toVideoByImagePath(images.get(0));
            }
        } else {
            // ImageSelectUtils turns the result into a picture path; an empty path ends the
            // handling here.
            String imagePath = ImageSelectUtils.handleResultData(context, requestCode, resultCode, data);
            if (!TextUtils.isEmpty(imagePath)) {
                tempImagePath = FileUtils.getTempImageFile().getAbsolutePath();
                // Crops to 16:9 with a width of at most 960, the same shape as the 960 by 540
                // frames image2video renders. The crop returns as request 10011.
                ClipImageActivity.prepare()
                        .aspectX(16)
                        .aspectY(9)
                        .maxWidth(960)
                        .inputPath(imagePath)
                        .outputPath(tempImagePath)
                        .startForResult(context, 10011);
            }
        }
    }


    /**
     * Turns a still image into a video of video.maxDuration. Frames are rendered on the
     * computation scheduler and the path arrives on the io scheduler, so result() must post its UI
     * work itself. A failure (editor or unreadable image) logs the message, hides the dialog and
     * shows the message in a toast.
     */
    private void toVideoByImagePath(final String path) {

        // An empty path does nothing and shows no dialog.
        if (!TextUtils.isEmpty(path)) {
            activity.showProgressDialog();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(final ObservableEmitter<String> observableEmitter) throws Exception {
                    final String videoPath = FileUtils.getTempVideoFile().getAbsolutePath();
                    // image2video returns false before any encoding starts when the image is
                    // missing or cannot be decoded, and then the stream errors at once. Otherwise
                    // the encoder's listener later emits the output path or an error.
                    if (!image2video(path, videoPath, video.maxDuration, new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            observableEmitter.onNext(videoPath);
                        }

                        @Override
                        public void onFailure() {
                            observableEmitter.onError(new Throwable("生成视频失败"));
                        }

                        @Override
                        public void onProgress(float v) {

                        }
                    })) observableEmitter.onError(new Throwable("图片无法读取"));

                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so that destory() can cancel a pending conversion.
                            disposable = d;
                        }

                        @Override
                        public void onNext(String resultPath) {
                            // Runs on an io thread; result() posts its own UI work.
                            result(resultPath);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils2.e(e.getMessage());
                            activity.runOnUiThread(() -> activity.hideProgressDialog());
                            ToastUtils.show(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * The thumbnail name comes from the video's file name. For example, abc.mp4 becomes abc.jpg in
     * the app's external "video" folder.
     */
    public void result(String replacePath) {
        File file = new File(replacePath);
        File album = new File(LvyingApp.lvyingApp.getExternalFilesDir("video"), file.getName().replace(".mp4", ".jpg"));
        Uri uri = Uri.parse(album.getAbsolutePath());
        // The same path may already hold an older thumbnail, so Fresco's memory-cache entry for it
        // is evicted before the file is rewritten; otherwise images loaded from that path could
        // keep showing the stale picture.
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        final Bitmap bitmap = VideoUitls.getVideoThumbnail(replacePath);
        BitmapUtils.write(bitmap, album);
        // Once written, the thumbnail bitmap is recycled; only the file is kept.
        if (bitmap != null) {
            try {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                android.util.Log.e("获取资源处理视频异常-->", e.getMessage());
            }
        }
        video.replacePath = replacePath;
        video.replaceAlbum = album.getAbsolutePath();
        // replaceDuration is getDuration's value divided by 1000, so 15000 gives 15.0.
        video.replaceDuration = VideoUitls.getDuration(video.replacePath) / 1000f;
        video.isResplace = true;

        // Subscribers receive this same SampleVideo instance with its replace fields filled. The
        // post happens on the UI thread after the dialog is hidden.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgressDialog();
                EventBusCenter.getInstance().post(video);
            }
        });
    }

    /**
     * Cancels a pending image-to-video conversion and recycles the bitmaps still reachable in
     * imgs.
     */
    public void destory() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (imgs.size() != 0) {
            for (int i = 0; i < imgs.size(); i++) {
                SoftReference<Bitmap> bitmapSoftReference = imgs.get(i);
                if (bitmapSoftReference == null) {
                    continue;
                }
                Bitmap bitmap = bitmapSoftReference.get();
                if (bitmap == null) {
                    continue;
                }
                try {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Renders a slow zoom-in of the picture as numbered JPEG frames and asks EpEditor to encode
     * them at 20 fps into videoPath. It returns false without calling the listener when a path is
     * empty, the image file is missing or decoding fails. True means encoding was requested and
     * the listener reports the outcome.
     */
    private boolean image2video(final String imgPath, String videoPath, float duration, OnEditorListener onEditorListener) {
        if (TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(videoPath)) {
            return false;
        }
        File file = new File(imgPath);
        if (!file.exists()) {
            return false;
        }
        File outFile = new File(videoPath);
        // Any old output is deleted first so the encoder writes a fresh file.
        if (outFile.exists()) {
            outFile.delete();
        }
        final int viewWidth = 960;
        final int viewHeight = 540;
        // Decoded subsampled to about the frame size, then scaled to 960 by 540 by
        // BitmapUtils.zoomImage2.
        Bitmap bitmap = decodeSampledBitmapFromFile(imgPath,viewWidth,viewHeight);
        bitmap = BitmapUtils.zoomImage2(bitmap,viewWidth,viewHeight);
        if (bitmap == null) {
            return false;
        }
        //生成背景图片
        Bitmap frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);
        Rect src = null;
        if (bitmap.getWidth() / bitmap.getHeight() > 16f / 9) {
            src = new Rect(0, 0, (int) (16f / 9 * bitmap.getHeight()), bitmap.getHeight());
        } else {
            src = new Rect(0, 0, bitmap.getWidth(), (int) (bitmap.getWidth() * 9f / 16f));
        }

        //每秒帧数
        int frame = 20;
        // duration is divided by 1000 and multiplied by the frame rate, so 15000 gives 15 × 20 =
        // 300 frames.
        int frameCount = (int) (duration / 1000f * frame);
        //缩放率
        float scaleRate = 0.5f / frameCount;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        // Frames go to record/image2video under the app's external files. The folder is emptied
        // first so leftover frames from an earlier, longer run cannot join the pic%d sequence.
        File tempImage2video = new File(LvyingApp.lvyingApp.getExternalFilesDir("record"), "image2video/");
        FileUtils.deleteDir(tempImage2video);
        if (!tempImage2video.exists()) {
            tempImage2video.mkdir();
        }


        Matrix matrix = new Matrix();
        matrix.setScale(1f, 1f);
        for (int i = 0; i < frameCount; i++) {
            // Scaling about the frame centre keeps the zoom centred; frame i is drawn at 1 +
            // scaleRate × i.
            matrix.setScale(1f + (scaleRate * i), 1f + (scaleRate * i), viewWidth / 2f, viewHeight / 2f);
            canvas.drawBitmap(bitmap, matrix, paint);
            // Files are named pic0.jpg, pic1.jpg and so on, matching the pic%d.jpg pattern handed
            // to EpEditor.
            BitmapUtils.write(frameBitmap, tempImage2video.getAbsolutePath(), String.format("pic%d.jpg", i));
        }

        // Encodes the frame sequence at the same 20 fps into outFile; the caller learns the
        // outcome only through onEditorListener.
        EpEditor.pic2video(tempImage2video.getAbsolutePath() + "/pic%d.jpg", outFile.getAbsolutePath(), viewWidth, viewHeight, frame, onEditorListener);
        return true;
    }

    /**
     * Takes the smaller of the rounded height and width ratios. A 3000 by 4000 (height by width)
     * image against 540 by 960 gives round(5.56) = 6 and round(4.17) = 4, so 4. The value stays 1
     * when neither side exceeds the target.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth ,int reqHeight){
        //源图片的高度和宽度
        int height=options.outHeight;
        int width=options.outWidth;
        int inSampleSize=1;

        if (height>reqHeight || width>reqWidth){

            //计算出实际宽高和目标宽高的比率
            final int heightRatio=Math.round((float)height/(float)reqHeight);
            final int widthRatio=Math.round((float)width/(float)reqWidth);
            //选择宽和高中最小的比率作为inSampleSize的值，
            //这样可以保证最终图片的宽和高
            //一定都会大于等于目标的宽和高
            inSampleSize=heightRatio<widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight;
     * the second decodes the pixels subsampled by the computed factor. BitmapFactory returns null
     * when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmapFromFile(String pathName ,int reqWidth, int reqHeight){
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(pathName,options);
        options.inSampleSize=calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds=false;
        //返回设置好inSampleSize的bitmap对象
        return BitmapFactory.decodeFile(pathName,options);
    }

}
