/*
 * Records a short video in one or more segments with the legacy Camera API and MediaRecorder, then
 * produces a single file that replaces the clip in the SampleVideo passed in the intent. onCreate
 * asks for permissions and only then wires the timer button, sizes the preview and registers the
 * surface callbacks, which open the camera when the surface exists and release it when it goes.
 * Each recording start adds a temp file to recordPaths and sets flagRecord, and endRecord clears
 * the flag and frees the recorder, after which initCamera restarts the preview. prepare2GO merges,
 * rotates or reuses the segments, and actionBack fills in the replacement fields and posts the
 * SampleVideo on the event bus before finishing.
 */
package com.evvalio.lvying.view;

import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.utils.BitmapUtils;
import com.evvalio.lvying.utils.CommonUtil;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.CameraTimeButton;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄短视频
 */
public class RecordActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Preview surface; its holder's callbacks open and release the camera, so nothing
     * camera-related runs before the surface is created.
     */
    @BindView(R.id.surfaceview)
    SurfaceView cameraShowView;
    //检验设备的方向
    OrientationEventListener orientationEventListener;
    @BindView(R.id.btn_camera)
    ImageButton swicthCamera;
    @BindView(R.id.btn_delete)
    ImageButton btnDelete;
    @BindView(R.id.btn_finish)
    Button btnFinish;
    @BindView(R.id.btn_add)
    ImageButton btnAdd;
    @BindView(R.id.btn_close)
    ImageButton btnClose;
    @BindView(R.id.iv_tips_cover)
    ImageView cover;
    @BindView(R.id.camera_time)
    CameraTimeButton recordButton;

    int flashType;
    //摄像头翻转标记
    int frontOri;
    /**
     * frontOri is the front camera's sensor orientation and frontRotate the preview display
     * orientation; both are set by frontCameraRotate and read when previewing or recording on the
     * front camera.
     */
    int frontRotate;
    //录制
    MediaRecorder recorder;
    /**
     * Output of a merge or rotation, created afresh by videoDir in the app's "record" external
     * files directory; the delete dialog also removes it.
     */
    File videoFile;
    SurfaceHolder surfaceHolder;
    //视频相机
    Camera camera;
    /**
     * Orientation hint used for back-camera recordings, set by the orientation listener: 90 when
     * upright, 0 or 180 for the two landscape ranges.
     */
    int rotationRecord = 90;
    /**
     * Angle the controls are currently turned to (0, 90 or 270); it is compared before animating,
     * so a turn happens only when the range changes.
     */
    int rotationFlag = 90;
    /**
     * cameraType is the id passed to Camera.open and starts at 0. cameraFlag tells switchCamera
     * which facing to look for next: 1 means search for the front camera, and after a switch it
     * holds the facing to return to.
     */
    int cameraType = 0, cameraFlag = 1;
    // 录制
    boolean flagRecord = false;

    /**
     * Built on the first delete tap and reused on later taps.
     */
    AlertDialog dialog;

    /**
     * Each holds {width, height} from getFitSize and is filled only when camera 0 is opened in
     * initCamera, so front-camera recordings reuse the sizes from the last camera-0 open;
     * videoSize sets the recording size and the output size.
     */
    private int[] previewSize;
    private int[] videoSize;
    //拍摄的视频片段
    private List<String> recordPaths;
    /**
     * Clip being replaced: its maxDuration caps the timer, and actionBack writes the replace*
     * fields before posting it back.
     */
    SampleVideo sampleVideo;

    /**
     * Stores the clip under the "data" key that onCreate reads back.
     */
    public static void startActivity(Context context, SampleVideo video) {
        Intent intent = new Intent(context, RecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", video);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        ButterKnife.bind(this);
        // Without a clip there is nothing to replace, so the activity closes before any permission
        // is requested.
        sampleVideo = getIntent().getParcelableExtra("data");
        if (sampleVideo == null) {
            finish();
            return;
        }
        // Created before the permission request because the timer callbacks, onClick and endRecord
        // all use it.
        recordPaths = new ArrayList<>();
        // Asks for audio, camera and storage permissions; the camera screen is set up only when
        // all are granted, and any denial finishes the activity.
        PermissionX.init(this)
                .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope forwardScope, @NonNull List<String> list) {
                        forwardScope.showForwardToSettingsDialog(list, "是否去系统设置开启权限", "同意", "取消");
                    }
                })
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope explainScope, @NonNull List<String> list) {
                        explainScope.showRequestReasonDialog(list, "是否开启权限", "同意", "取消");
                    }
                }).request(new RequestCallback() {

            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                if (allGranted) {
                    initView();
                    // The timer's limit is the clip's maxDuration truncated to int.
                    recordButton.setMaxDuration((int) sampleVideo.maxDuration);
                    recordButton.setCallback(new CameraTimeButton.TimerCallback() {
                        @Override
                        public void onStart() {
                            // A fresh start forgets earlier segment paths, so the result holds
                            // only segments recorded from this start.
                            recordPaths.clear();
                            startRecord();
                            startRecordUI();
                            btnAdd.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPause() {
                            // Only a running segment is stopped, and the camera is reopened for
                            // preview because the recorder was using it; the controls are restored
                            // either way.
                            if (flagRecord) {
                                endRecord();
                                initCamera(cameraType, true);
                            }
                            endRecordUI();
                            viewStateHasVideo();
                        }

                        // Resuming starts a new segment that is appended to recordPaths rather
                        // than replacing the earlier ones.
                        @Override
                        public void onResure() {
                            startRecord();
                            startRecordUI();
                        }

                        @Override
                        public void onFinish() {
                            // Handled the same way as a pause: stop any running segment, restart
                            // the preview and show the controls that match the segment list.
                            if (flagRecord) {
                                endRecord();
                                initCamera(cameraType, true);
                            }
                            endRecordUI();
                            viewStateHasVideo();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Stops a running segment when the activity leaves the foreground; its file stays in
     * recordPaths, and exceptions are only logged so leaving is never blocked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (flagRecord) {
                endRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when permissions were never granted, because only initView creates
        // it.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        // Back while recording only stops the current segment through this activity's onPause; a
        // second back leaves the screen.
        if (flagRecord) {
            onPause();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.btn_camera, R.id.btn_close, R.id.btn_delete, R.id.btn_finish, R.id.camera_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera:
                switchCamera();
                break;
            case R.id.btn_close:
                finish();
                break;
            // Delete asks for confirmation in a dialog that is built once and shown again on later
            // taps.
            case R.id.btn_delete:
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.video_delete_tips))
                            .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the output file and the segment files, clears
                                    // the segment list and restores the full recording time on
                                    // the timer.
                                    FileUtils.deleteFile(videoFile);
                                    for (String path : recordPaths) {
                                        FileUtils.deleteFile(new File(path));
                                    }
                                    recordPaths.clear();
                                    // With the list now empty this shows the add button and hides
                                    // delete and finish.
                                    viewStateHasVideo();
                                    recordButton.setMaxDuration((int) sampleVideo.maxDuration);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
                dialog.show();
                break;
            case R.id.btn_finish:
                // Stops any running segment first so its file is complete before prepare2GO reads
                // it; when nothing is recording endRecord returns at once.
                endRecord();
                prepare2GO();
                break;
            case R.id.camera_time:
                // The record button does nothing when no clip was passed in.
                if (sampleVideo == null) {
                    return;
                }
                clickRecord();
                break;
        }
    }

    /**
     * Shows add when there are no segments, and delete plus finish once at least one exists.
     */
    private void viewStateHasVideo() {
        if (recordPaths.isEmpty()) {
            btnAdd.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
            btnFinish.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 完成录制
     */
    private void prepare2GO() {
        // With no segments there is nothing to produce, so no progress dialog is shown.
        if (recordPaths.isEmpty()) {
            return;
        }
        showProgressDialog("请稍后...");
        // Sets videoFile to a new unique file in the record directory; the returned value is not
        // used.
        videoDir();
        // Two or more segments are joined into videoFile; a single segment takes the branch below.
        if (recordPaths.size() > 1) {
            ArrayList<EpVideo> epVideos = new ArrayList<>();
            for (String fileName : recordPaths) {
                File file = new File(fileName);
                // Paths whose files no longer exist are left out of the merge.
                if (file.exists()) {
                    EpVideo epVideo = new EpVideo(fileName);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, Uri.parse(fileName));
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽度
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    Log.e("yhttest", "prepare2GO:height=" + height + " :width = " + width + " :rotation=" + rotation);
                    try {
                        // The rotation metadata is a string such as "90", parsed through Float to
                        // 90; a missing or non-numeric value throws, is caught, and the segment
                        // joins unrotated.
                        int degree = (int) Float.valueOf(rotation).floatValue();
                        // Only 90 and 270 are passed to EpVideo.rotation; segments tagged 0 or 180
                        // join as they are.
                        if (degree != 0 && degree != 180) {
                            epVideo.rotation(degree, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    epVideos.add(epVideo);
                }
            }
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(videoFile.getAbsolutePath());
            // Width gets the larger side of videoSize and height the smaller, so both {1920, 1080}
            // and {1080, 1920} give 1920 by 1080.
            outputOption.setWidth(videoSize[1] > videoSize[0] ? videoSize[1] : videoSize[0]);
            outputOption.setHeight(videoSize[1] > videoSize[0] ? videoSize[0] : videoSize[1]);
            outputOption.frameRate = 30;
            outputOption.bitRate = 10;
            // Editor callbacks may arrive off the UI thread, which is why failure posts its toast
            // with runOnUiThread and actionBack does the same for its UI work.
            EpEditor.merge(epVideos, outputOption, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    sampleVideo.replacePath = videoFile.getAbsolutePath();
                    actionBack();
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("视频合并失败");
                        }
                    });
                }

                @Override
                public void onProgress(float v) {

                }
            });
        } else {
            // A single segment is used directly when it needs no rotation, otherwise re-encoded
            // with the rotation into videoFile.
            EpVideo epVideo = new EpVideo(recordPaths.get(0));
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, Uri.parse(recordPaths.get(0)));
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽度
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("yhttest", "prepare2GO:height=" + height + " :width = " + width + " :rotation=" + rotation);
            // If the rotation cannot be parsed the catch falls through to exec, so the segment is
            // re-encoded without rotation instead of being used directly.
            try {
                int degree = (int) Float.valueOf(rotation).floatValue();
                if (degree != 0 && degree != 180) {
                    epVideo.rotation(degree, false);
                } else {
                    // 无需旋转时直接使用原片段
                    sampleVideo.replacePath = recordPaths.get(0);
                    actionBack();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(videoFile.getAbsolutePath());
            // Same sizing as the merge: larger side of videoSize as width, smaller as height.
            outputOption.setWidth(videoSize[1] > videoSize[0] ? videoSize[1] : videoSize[0]);
            outputOption.setHeight(videoSize[1] > videoSize[0] ? videoSize[0] : videoSize[1]);
            outputOption.frameRate = 30;
            outputOption.bitRate = 10;
            EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    sampleVideo.replacePath = videoFile.getAbsolutePath();
                    actionBack();
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("视频合并失败");
                        }
                    });
                }

                @Override
                public void onProgress(float v) {

                }
            });
        }

    }

    /**
     * Writes a cover image next to the result, fills the clip's replacement fields, then posts the
     * clip and closes the screen on the UI thread.
     */
    private void actionBack() {
        File file = new File(sampleVideo.replacePath);
        // Cover name is the video name with ".mp4" swapped for ".jpg" in the "video" external
        // files directory, e.g. recording123.mp4 gives recording123.jpg.
        File cover = new File(LvyingApp.lvyingApp.getExternalFilesDir("video"), file.getName().replace(".mp4", ".jpg"));
        Uri uri = Uri.parse(cover.getAbsolutePath());
        // The cover path can match an earlier one, so Fresco's memory cache entry for it is
        // dropped to keep a stale image from showing.
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        Bitmap bitmap = VideoUitls.getVideoThumbnail(sampleVideo.replacePath);
        BitmapUtils.write(bitmap, cover);
        try {
            // The thumbnail is recycled only after it has been written to the cover file.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {

        }
        sampleVideo.replaceAlbum = cover.getAbsolutePath();
        // Duration from VideoUitls divided by 1000 as a float, e.g. 15300 gives 15.3.
        sampleVideo.replaceDuration = VideoUitls.getDuration(sampleVideo.replacePath) / 1000.0f;
        sampleVideo.isResplace = true;
        // actionBack can run from editor callbacks, so dialog, event bus and finish are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                EventBusCenter.getInstance().post(sampleVideo);
                finish();
            }
        });
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder must be stored before initCamera, which hands it to setPreviewDisplay.
        this.surfaceHolder = holder;
        initCamera(cameraType, true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps the latest holder for later preview and recorder setup.
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is stopped before the camera is released because it uses that camera.
        endRecord();
        releaseCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result restores the recording controls.
        endRecordUI();
    }

    /**
     * Runs only after permissions are granted: sizes the preview, registers the surface callbacks
     * that open the camera, and starts the orientation listener.
     */
    private void initView() {
        doStartSize();
        SurfaceHolder holder = cameraShowView.getHolder();
        holder.addCallback(this);
        // 旧版本的一些操作
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        rotationUIListener();
        cover.setClickable(true);
    }

    /**
     * Hides the controls that must not be used while a segment records.
     */
    private void startRecordUI() {
        swicthCamera.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnFinish.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
    }

    /**
     * Shows all controls again; callers that track segments then correct delete and finish with
     * viewStateHasVideo.
     */
    private void endRecordUI() {
        swicthCamera.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        btnFinish.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);

    }

    /**
     * 点击录制
     */
    private void clickRecord() {
        // Toggles recording; the controls are hidden only when startRecord reports success, and a
        // stop restarts the preview.
        if (!flagRecord) {
            // 开始录制的时候。
            if (startRecord())
                startRecordUI();
        } else if (flagRecord) {
            // 停止的时候
            endRecord();
            initCamera(cameraType, true);
        }
    }


    /**
     * 旋转view
     */

    private void rotationUIListener() {
        // Maps device orientation to control angle and recording hint: 0 to 30 or 330 and up gives
        // angle 0 and hint 90, 230 to 310 gives 90 and 0, 31 to 94 gives 270 and 180. Other
        // angles, including -1 for unknown, leave the state unchanged.
        orientationEventListener = new OrientationEventListener(this) {
            // Lets the tip cover appear only the first time the upright range is reached; either
            // landscape range hides it.
            private boolean isInitCoverShow;

            @Override
            public void onOrientationChanged(int orientation) {
                if (!flagRecord) {
                    // 录制视频时不再响应方向变化
                    if (orientation >= 0 && orientation <= 30 || orientation >= 330) {
                        if (rotationFlag != 0) {
                            rotationAnimation(rotationFlag, 0);
                            rotationRecord = 90;
                            rotationFlag = 0;
                            if (!isInitCoverShow) {
                                cover.setVisibility(View.VISIBLE);
                                isInitCoverShow = true;
                            }
                        }
                    } else if (orientation >= 230 && orientation <= 310) {
                        if (rotationFlag != 90) {
                            rotationAnimation(rotationFlag, 90);
                            rotationRecord = 0;
                            rotationFlag = 90;
                            cover.setVisibility(View.GONE);
                        }
                    } else if (orientation > 30 && orientation < 95) {
                        if (rotationFlag != 270) {
                            rotationAnimation(rotationFlag, 270);
                            rotationRecord = 180;
                            rotationFlag = 270;
                            cover.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        orientationEventListener.enable();
    }

    /**
     * Animates the five controls from their current angle to the target over 300 ms, e.g. 0 to 270
     * turns them three quarters through every int in between; the parameter hides the field of the
     * same name.
     */
    private void rotationAnimation(int rotationFlag, int toRotation) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(rotationFlag, toRotation);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotation = (int) animation.getAnimatedValue();
                btnAdd.setRotation(rotation);
                btnDelete.setRotation(rotation);
                btnFinish.setRotation(rotation);
                swicthCamera.setRotation(rotation);
                recordButton.setRotation(rotation);
            }
        });
        valueAnimator.start();
    }

    /**
     * 适配预览布局
     */
    private void doStartSize() {
        // 设置定的宽高比例。
        int width = DisplayUtil.getScreenWidth(this);
        int height = DisplayUtil.getScreenHeight(this);

        // Stretches the preview to a 960:540 (16:9) width against the screen height, e.g. a
        // 1080-pixel-wide screen gives a width of 1920.
        CommonUtil.setViewSize(cameraShowView, (int) (width * 960.0f / 540.0f), height);
    }

    /**
     * Reopens the camera: releases any open one, opens the id, sets preview size and continuous
     * focus for camera 0 only, sets the display orientation, starts the preview and unlocks. Every
     * shown caller passes the cameraType field, so the parameter and the field agree.
     */
    private void initCamera(int cameraType, boolean isFirst) {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraType);

            // A null camera is reported as missing permission and nothing else is set up.
            if (camera == null) {
                //没有开启camera开关
                showCameraPermission();
                return;
            }
            //锁定相机以便设置参数
            camera.lock();
            Camera.Parameters parameters = camera.getParameters();
            if (cameraType == 0) {
                previewSize = getFitSize(camera, 0);
                videoSize = getFitSize(camera, 1);
                parameters.setPreviewSize(previewSize[0], previewSize[1]);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(parameters);
            // Camera 1 gets the display orientation computed by frontCameraRotate; any other
            // camera is shown at 90 degrees.
            if (this.cameraType == 1) {
                frontCameraRotate();
                camera.setDisplayOrientation(frontRotate);
            } else {
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Unlocking hands the camera to MediaRecorder.setCamera in startRecord; releaseCamera
            // locks it again before release.
            camera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    // 给定一个阈值，筛选出满足的尺寸
    private int[] getFitSize(Camera camera, int useFor) {
        int[] size = new int[2];
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> lists;
        if (useFor == 0) {
            lists = parameters.getSupportedPreviewSizes();
        } else {
            lists = parameters.getSupportedVideoSizes();
            // null: the camera has no separate video sizes and records at its preview sizes
            if (lists == null) {
                lists = parameters.getSupportedPreviewSizes();
            }
        }

        if (lists.size() > 1) {
            float ratio = 16 * 1f / 9;
            Camera.Size fitSize = null;
            for (int i = lists.size() - 1; i >= 0; i--) {
                Camera.Size candidate = lists.get(i);
                // Example: for [1920x1080, 1280x720, 640x480] the scan from the end skips 640x480
                // and picks 1280x720, which is 16:9 and above the limit.
                if (candidate.width * 1f / candidate.height == ratio
                        && candidate.width > 960 && candidate.height > 540) {
                    fitSize = candidate;
                    break;
                }
            }
            if (fitSize == null) {
                for (int i = lists.size() - 1; i >= 0; i--) {
                    Camera.Size candidate = lists.get(i);
                    if (candidate.width > 960 && candidate.height > 540) {
                        fitSize = candidate;
                        break;
                    }
                }
            }
            size[0] = fitSize.width;
            size[1] = fitSize.height;
        } else if (lists.size() == 1) {
            size[0] = lists.get(0).width;
            size[1] = lists.get(0).height;
        }
        return size;
    }


    //开始录制
    private boolean startRecord() {
        if (camera == null) {
            initCamera(cameraType, true);
        }
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && camera != null && recorder != null) {
            try {

                if (Build.VERSION.SDK_INT >= 17) {
                    try {
                        camera.enableShutterSound(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        camera.enableShutterSound(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                recorder.setCamera(camera);
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                //视频输出格式为MP4
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //录制视频的大小
                recorder.setVideoSize(videoSize[0], videoSize[1]);
                //录制音频编码
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                //录制视频编码
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                //录制视频码率
                recorder.setVideoEncodingBitRate(3 * videoSize[0] * videoSize[1]);
                int orientationHint;
                // Front-camera hint from the device range: hint 180 stays 180, 0 becomes 270 minus
                // frontOri, and 90 becomes frontOri; e.g. frontOri 270 gives 270 upright and 0 in
                // the 230 to 310 range. The back camera uses rotationRecord as it is.
                switch (rotationRecord) {
                    case 180:
                        orientationHint = rotationRecord;
                        break;
                    case 0:
                        orientationHint = 270 - frontOri;
                        break;
                    default:
                        orientationHint = frontOri;
                        break;
                }
                recorder.setOrientationHint(cameraType == 1 ? orientationHint : rotationRecord);
                recorder.setPreviewDisplay(surfaceHolder.getSurface());
                String tempVPath = FileUtils.getTempVideoFile().getPath();
                // Each start that records appends its new temp file, so pauses and resumes build
                // the list of segments that prepare2GO later joins.
                if (tempVPath != null) {
                    recorder.setOutputFile(tempVPath);
                    recorder.prepare();
                    recorder.start();
                    recordPaths.add(tempVPath);
                    // The orientation listener is off while a segment records so its hint stays
                    // fixed; endRecord turns it back on.
                    orientationEventListener.disable();
                    flagRecord = true;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // The failed recorder is reset, released and dropped so the next start builds a
                // new one; the path was not yet added and flagRecord stays false.
                recorder.reset();
                recorder.release();
                recorder = null;
                showCameraPermission();
            }
        } else {
            // Without camera permission or an open camera both fields are cleared so the next
            // start reopens them.
            camera = null;
            recorder = null;
            showCameraPermission();
        }
        return false;
    }

    // 关闭录制
    private void endRecord() {
        // Not recording means nothing to stop, so repeated calls from pause, surface destruction
        // and finish are harmless; the flag is cleared first so later calls return.
        if (!flagRecord)
            return;
        flagRecord = false;

        try {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // The segment holds no data: its file leaves the list, and the recorder is
                    // still reset and released below.
                    e.printStackTrace();
                    FileUtils.deleteFile(new File(recordPaths.remove(recordPaths.size() - 1)));
                }
                // The recorder is reset and released whether or not stop succeeded, then set to
                // null so startRecord creates a fresh one.
                recorder.reset();
                recorder.release();
                orientationEventListener.enable();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the timer button to its idle state.
        recordButton.setDefault();
    }

    // 关闭相机
    private void releaseCamera() {
        // Locks the camera back from the recorder before release, and nulls the field so
        // initCamera and startRecord open it again.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //切换摄像头
    public void switchCamera() {
        // Looks for the first camera whose facing matches cameraFlag: the front one gets the
        // display rotation from frontCameraRotate, the back one gets 90. The loop stops at the
        // first match or the first exception.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int mNumberOfCameras = Camera.getNumberOfCameras();// 获得摄像头的个数
        for (int i = 0; i < mNumberOfCameras; i++) {
            try {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraFlag == 1) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        frontCameraRotate();
                        switchCameraLogic(i, Camera.CameraInfo.CAMERA_FACING_BACK,
                                frontRotate);
                        break;
                    }

                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        switchCameraLogic(i, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
                        break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Releases the current camera, opens the chosen id with the given display orientation and
     * starts the preview, then stores the facing to look for next and the new id. Unlike
     * initCamera it sets no parameters or sizes; it ends unlocked so recording can use the camera.
     */
    private void switchCameraLogic(int cameraType, int cameraFlag, int orient) {
        if (camera != null) {
            camera.lock();
        }
        endRecordUI();
        releaseCamera();
        camera = Camera.open(cameraType);
        try {
            camera.setDisplayOrientation(orient);
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.cameraFlag = cameraFlag;
        camera.startPreview();
        this.cameraType = cameraType;
        camera.unlock();
    }

    /**
     * Reads info for the camera id equal to CAMERA_FACING_FRONT. For a front-facing camera the
     * mirrored formula applies: sensor 270 with display 0 gives (270 + 0) % 360 = 270, then (360 -
     * 270) % 360 = 90.
     */
    private void frontCameraRotate() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, camInfo);
        int degrees = getDisplayRotation(this);
        int rotation;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (camInfo.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (camInfo.orientation - degrees + 360) % 360;
        }
        frontOri = camInfo.orientation;
        frontRotate = rotation;
    }

    private int getDisplayRotation(Activity activity) {
        // Turns the display's rotation constant into degrees; an unrecognised value counts as 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Shared message for any camera or recorder failure, including when the camera could not be
     * opened.
     */
    private void showCameraPermission() {
        Toast.makeText(RecordActivity.this,
                "您没有开启相机权限或者录音权限", Toast.LENGTH_SHORT).show();
    }

    // 设置指定路径
    public String videoDir() {
        // Makes the "record" directory if missing and creates a new uniquely named recording*.mp4
        // in it as videoFile; the return value is always null.
        File dir = new File(LvyingApp.lvyingApp.getExternalFilesDir("record").toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            videoFile = File.createTempFile("recording", ".mp4", dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the preview size whose height to width ratio is closest to the point's x to y ratio,
     * starting from a limit of 100; e.g. a 1080 by 1920 target gives 0.5625, which a 1920x1080
     * size matches exactly.
     */
    private Point getBestCameraShow(Camera.Parameters parameters, Point point) {
        int targetWidth = point.x;
        int targetHigth = point.y;
        float devierTH = 100;
        float deviDis = 0;
        Camera.Size resultSize = null;
        float targetRatio = targetWidth * 1f / targetHigth;

        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : list) {
            deviDis = Math.abs(size.height * 1f / size.width - targetRatio);
            if (deviDis < devierTH) {
                devierTH = deviDis;
                resultSize = size;
            }
        }
        return new Point(resultSize.width, resultSize.height);
    }
}
