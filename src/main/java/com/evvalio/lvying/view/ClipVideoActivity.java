/*
 * Trims a video to a chosen time range and crops the picture to a centered 16:9 band, returning
 * RESULT_OK to the caller that launched it with start(). A looping preview plays, and once the
 * player is prepared the video's size, rotation and 15 thumbnails are read on an io thread and
 * sent as WrapObjects to the main thread. There they set the preview rotation, the ThumbnailView's
 * minimum and maximum range widths and the thumbnail strip. Dragging the range borders updates
 * startTime and endTime, and the preview seeks to the start when the scroll state changes. The
 * clip menu item runs EpEditor with the clip and crop and writes to outPath.
 */
package com.evvalio.lvying.view;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.ThumbnailView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ClipVideoActivity extends BaseActivity {

    private static final String VIDEO_PATH = "videoPath";
    private static final String OUT_PATH = "outPath";
    private static final String MAX_DURATION = "maxDuration";
    /**
     * Used when no max duration is passed; it is compared with millisecond durations, so 3000
     * means 3 seconds.
     */
    private static final float MAX_CLIP_DURATION_DEFAULT = 3000.0F;

    // Kinds of items emitted while reading the video
    private static final int TYPE_THUMB = 1;
    private static final int TYPE_DURATION = 2;
    private static final int TYPE_ROTATION = 3;

    String videoPath;
    String outPath;
    /**
     * Upper limit on the output length, also turned into the widest range the ThumbnailView
     * allows.
     */
    long maxDurationMs;
    @BindView(R.id.video)
    PLVideoTextureView video;
    @BindView(R.id.thumbnailView)
    ThumbnailView thumbnailView;
    @BindView(R.id.ll_thumbnail)
    LinearLayout llThumbnail;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    private long durationMs;
    /**
     * Range in milliseconds; endTime starts at the full duration, so clipping before any drag
     * covers from 0 to the end, capped by maxDurationMs.
     */
    private long startTime, endTime;
    /**
     * Read from metadata; width and height stay 0 if reading fails, which skips the crop.
     */
    private float videoWidth, videoHeight;
    private float videoRotation;

    /**
     * maxDuration is in milliseconds and is sent as a float; the result comes back through
     * onActivityResult with requestCode.
     */
    public static void start(Activity context, String videoPath, String outPath, float maxDuration, int requestCode) {
        Intent intent = new Intent(context, ClipVideoActivity.class);
        intent.putExtra(VIDEO_PATH, videoPath);
        intent.putExtra(OUT_PATH, outPath);
        intent.putExtra(MAX_DURATION, maxDuration);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clip_video);
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.mipmap.iv_left_back_black);
        setToolbarTitle("视频剪切");
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_clip) {
            clipVideo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview plays only while the screen is in the foreground and pauses in onPause.
        video.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();        // 释放播放器
        video.stopPlayback();
    }

    private void initData() {
        videoPath = getIntent().getStringExtra(VIDEO_PATH);
        outPath = getIntent().getStringExtra(OUT_PATH);
        // The float extra is truncated to whole milliseconds.
        maxDurationMs = (long) getIntent().getFloatExtra(MAX_DURATION, MAX_CLIP_DURATION_DEFAULT);

        AVOptions options = new AVOptions();
        options.setInteger(AVOptions.KEY_MEDIACODEC, 2);
        video.setAVOptions(options);
        video.setVideoPath(videoPath);
        video.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        video.setLooping(true);

        thumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float leftInterval, float rightInterval) {
                // Border moves only update the times; seeking waits for onScrollStateChange.
                changeTime();
            }

            @Override
            public void onScrollStateChange() {
                changeVideoPlay();
            }
        });

        video.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                // Runs after prepare because the duration read inside comes from the prepared
                // player.
                initVideoSize();
            }
        });

    }

    private void initVideoSize() {
        // Metadata and frames are read on Schedulers.io and handled on the main thread, where
        // views may be changed.
        Observable.create(new ObservableOnSubscribe<WrapObject>() {
            @Override
            public void subscribe(ObservableEmitter<WrapObject> emitter) throws Exception {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(ClipVideoActivity.this, Uri.parse(videoPath));
                    String video_height = mmr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String video_width = mmr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String video_rotation = mmr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // If any value fails to parse, no rotation is emitted, and the fields assigned
                    // before the failure keep their values.
                    try {
                        videoWidth = Float.valueOf(video_width);
                        videoHeight = Float.valueOf(video_height);
                        videoRotation = Float.valueOf(video_rotation);
                        emitter.onNext(new WrapObject(TYPE_ROTATION, videoRotation));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // endTime starts at the whole video, matching an untouched range.
                    endTime = durationMs = video.getDuration();
                    LogUtils2.e("durationMs = " + durationMs);
                    emitter.onNext(new WrapObject(TYPE_DURATION, durationMs));
                    int thumbCount = 15;
                    // Example: 30000 ms / 15 = 2000 ms, giving frames at 0, 2000, … 28000 ms.
                    // getFrameAtTime takes microseconds, hence ×1000.
                    long intervalMs = durationMs / thumbCount;
                    for (int i = 0; i < thumbCount; i++) {
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, so a thumbnail may
                        // come from close to its offset rather than exactly at it.
                        Bitmap bitmap = mmr.getFrameAtTime(intervalMs * i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        emitter.onNext(new WrapObject(TYPE_THUMB, bitmap));
                    }
                } finally {
                    // The retriever is released even when reading throws; onComplete is reached
                    // only after all frames were emitted.
                    mmr.release();
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<WrapObject>() {
            @Override
            public void accept(WrapObject wrapObject) throws Exception {
                if (wrapObject.type == TYPE_THUMB) {
                    ImageView iv = new ImageView(ClipVideoActivity.this);
                    // Each thumbnail is one fifteenth of the screen width, so the 15 frames span
                    // the screen.
                    iv.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(ClipVideoActivity.this) / 15, ViewGroup.LayoutParams.MATCH_PARENT));
                    iv.setBackgroundColor(Color.parseColor("#666666"));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageBitmap((Bitmap) wrapObject.object);
                    llThumbnail.addView(iv);
                } else if (wrapObject.type == TYPE_DURATION) {
                    // The minimum range is one second of width; e.g. a 20000 ms video on a 1080 px
                    // screen gives 54 px, and a 3000 ms maximum gives 162 px.
                    int minWidthInterval = (int) (1000f / durationMs * DisplayUtil.getScreenWidth(ClipVideoActivity.this));
                    thumbnailView.setMinInterval(minWidthInterval);
                    int maxWidthInterval = (int) ((float) (maxDurationMs) / durationMs * DisplayUtil.getScreenWidth(ClipVideoActivity.this));
                    thumbnailView.setMaxInterval(maxWidthInterval);
                } else if (wrapObject.type == TYPE_ROTATION) {
                    video.setRotation((Float) wrapObject.object);
                }
            }
        }, new Consumer<Throwable>() {
            // Errors from reading metadata are dropped, leaving the strip and limits as they were.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    private void changeTime() {
        // Border positions become fractions of the view width; e.g. width 1000, borders 250 and
        // 750, duration 20000 give start 5000 and end 15000 ms.
        float leftPercent = thumbnailView.getLeftInterval() / thumbnailView.getWidth();
        startTime = (int) (durationMs * leftPercent);
        float rightPercent = thumbnailView.getRightInterval() / thumbnailView.getWidth();
        endTime = (int) (durationMs * rightPercent);
    }

    private void changeVideoPlay() {
        if (video != null) {
            video.seekTo(startTime);
        }
    }

    private void clipVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        showProgressDialog("正在裁剪视频...");
        EpVideo epVideo = new EpVideo(videoPath);
        // Example: start 5000 and end 15000 give 10000 ms, capped to 3000 by default, so clip
        // receives seconds as clip(5.0, 3.0).
        float duration = this.endTime - this.startTime;
        float finalDuration = duration > maxDurationMs ? maxDurationMs : duration;
        epVideo.clip(startTime / 1000f, finalDuration / 1000f);
        // Swaps width and height so that they match the picture as shown after rotation.
        if (videoRotation == 90 || videoRotation == 270) {
            float temp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = temp;
        }
        //裁剪视频尺寸
        if (videoWidth > 0 && videoHeight > 0) {
            // Example: 1080×1920 gives cropHeight 607.5 and a y offset of 656.25, a centered band;
            // 1920×1080 keeps the full height at offset 0.
            float cropHeight = 9 * videoWidth / 16;
            float height = Math.min(cropHeight, videoHeight);//防止过界
            epVideo.crop(videoWidth, height,
                    0, (videoHeight - height) / 2);
        }
        // Both result callbacks switch to the UI thread with runOnUiThread before touching the
        // dialog or finishing.
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // Returns the launching intent unchanged; the clipped file is at the
                        // outPath the caller supplied.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("裁剪失败！");
                        hideProgressDialog();
                    }
                });
            }

            @Override
            public void onProgress(float v) {
            }
        });
    }

    /**
     * Pairs a type tag with its payload: a Bitmap for TYPE_THUMB, a Long for TYPE_DURATION and a
     * Float for TYPE_ROTATION, which accept casts back.
     */
    private class WrapObject {

        int type;
        Object object;

        public WrapObject(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }


    @Override
    public boolean canBack() {
        return true;
    }
}
