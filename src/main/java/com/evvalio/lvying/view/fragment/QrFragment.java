/*
 * Scans a QR code from the camera preview or from one picked picture, then opens the page for the
 * text it read. The camera opens in onResume once permission is held and is released in onPause.
 * The preview starts only when the camera is open and the surface exists, whichever comes last, as
 * tracked by surfaceReady and the camera field. Frames go to QrPresenter.doQR one at a time under
 * the decoding flag, which onFrameMissed clears. A picked picture enters through onPicked, and
 * onQRCodeRead routes the text and finishes the activity.
 */
package com.evvalio.lvying.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.QrPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.QrResultActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.IOException;
import java.util.List;

//扫一扫：相机预览里识别二维码，或从相册图片中识别
public class QrFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Public so that the host activity can recognise the picker's result before passing it to
     * onPicked.
     */
    public static final int REQUEST_PIC_CODE = 0x03;
    private static final int REQUEST_CAMERA = 0x04;
    // The partner code and the template scan code keep the template's code after this mark.
    private static final String TEMPLATE_MARK = "#&";

    private QrPresenter presenter;
    private SurfaceHolder holder;
    private boolean surfaceReady, cameraAsked, decoding;
    private Camera camera;
    /**
     * Passed along with each frame, because raw preview bytes carry no size.
     */
    private Camera.Size previewSize;

    public static QrFragment newInstance() {
        return new QrFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr;
    }

    @Override
    public void initViews(View root) {
        presenter = new QrPresenter(this);
        holder = ((SurfaceView) root.findViewById(R.id.sv_preview)).getHolder();
        holder.addCallback(this);
        root.findViewById(R.id.tv_select_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result reaches the activity first; only one
                // picture is allowed, since onPicked uses just the first path.
                Matisse.from(getActivity())
                        .choose(MimeType.ofImage())
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_PIC_CODE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume because the permission can change while the screen is paused.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!cameraAsked) {
            // Asked once per screen; without the camera the album button still works.
            cameraAsked = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens only while still resumed; otherwise onPause has already run, so a camera opened
        // now would stay open until the next pause.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // Releasing here frees the camera for other apps; onResume opens it again.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // onResume and the permission result can both call this, so a second call does nothing.
        if (camera != null) return;
        try {
            // Camera.open throws when the camera is busy or fails, and returns null when there is
            // no back-facing camera; both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.show("无法打开相机，请从相册选择");
            return;
        }
        // Rotates only what is shown, for portrait; frames given to onPreviewFrame keep the
        // sensor's orientation and previewSize.
        camera.setDisplayOrientation(90);
        if (surfaceReady) startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Without a display, neither the preview nor the frame callback starts, so nothing is
            // scanned from the camera.
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera == null) return;
        // The callback is removed first so that no frame arrives while the camera is being
        // released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        // If the camera opened before the surface existed, the preview starts here.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // While this is false, openCamera leaves starting the preview to surfaceCreated.
        surfaceReady = false;
    }

    /**
     * Each preview frame is decoded while no other is; the first code found is routed like a
     * picture's.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive during a decode are dropped.
        if (decoding || data == null) return;
        decoding = true;
        presenter.doQR(data, previewSize.width, previewSize.height);
    }

    /**
     * A camera frame held no code: the next frame is tried.
     */
    public void onFrameMissed() {
        decoding = false;
    }

    /**
     * QrActivity hands on the picker's result, since the picker is started from the activity.
     */
    public void onPicked(Intent data) {
        List<String> paths = Matisse.obtainPathResult(data);
        if (paths != null && !paths.isEmpty()) presenter.doQR(paths.get(0));
    }

    public void onQRCodeRead(String text, PointF[] points) {
        Activity activity = getActivity();
        if (activity == null) return;
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("未识别到二维码");
            return;
        }
        if (text.contains(TEMPLATE_MARK)) {
            TemplateDetailActivity.startActivity(activity, text);
        } else {
            QrResultActivity.startActivityFromQR(activity, text);
        }
        // The scan screen closes after either page opens.
        activity.finish();
    }

    @Override
    public QrPresenter getPresenter() {
        return presenter;
    }
}
