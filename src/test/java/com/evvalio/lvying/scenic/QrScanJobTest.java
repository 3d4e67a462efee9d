/*
 * Drives the QR scan screen in two ways. One hands back a picked picture as the Matisse picker
 * would; the other feeds NV21 frames to the shadowed camera's preview callback. Pictures and
 * frames are drawn with the app's ZxingUtils, so the same library encodes and decodes them. The
 * first test checks what each decoded text starts: the template detail for a partner link, the
 * product result for a plain serial, and a toast with the screen left open for a blank picture. It
 * then signs in as the partner to see the purchase counted as today's sale. The second test checks
 * that a blank frame leaves the screen open and that a frame with a code closes it.
 */
package com.evvalio.lvying.scenic;

import static com.evvalio.lvying.scenic.Sc.click;
import static com.evvalio.lvying.scenic.Sc.open;
import static com.evvalio.lvying.scenic.Sc.text;
import static com.evvalio.lvying.scenic.Sc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.ZxingUtils;
import com.evvalio.lvying.view.EditVideoInfoActivity;
import com.evvalio.lvying.view.PartnerActivity;
import com.evvalio.lvying.view.QrActivity;
import com.evvalio.lvying.view.QrResultActivity;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Scanning a picked picture: a partner's code (迎客松, LV108P3A) opens its template through
 * phone/order/scan, and 立即制作 buys it as the partner's sale of today; a product code opens the
 * product, and a picture without a code says so; the camera preview is read frame by frame the
 * same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobTest {

    /** Opens the scan screen, picks the picture in the picker and hands it back. */
    private static QrActivity scan(File picture) {
        // setup takes the activity through create, start and resume before the picture button is
        // clicked.
        QrActivity q = Robolectric.buildActivity(QrActivity.class).setup().get();
        click(q, R.id.tv_select_pic);
        ShadowActivity.IntentForResult pick = shadowOf(q).getNextStartedActivityForResult();
        // The camera permission was asked first (not granted here); the picker comes next.
        while (pick.intent.getComponent() == null) pick = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Returns the result in Matisse's shape: a list holding one picked path under
        // EXTRA_RESULT_SELECTION_PATH.
        shadowOf(q).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        return q;
    }

    @Test
    public void pickedPicturesOpenTheTemplateOrProductTheirCodeNames() {
        Sc.logIn(Backend.TOURIST);
        String partnerCode = "http://www.vendor-site.example/video.html?code=3#&LV108P3A";
        QrActivity q = scan(Sc.qrPicture(partnerCode));
        // The template screen is started with the decoded text as SCAN_CODE.
        Intent t = Sc.started(TemplateDetailActivity.class);
        assertEquals(partnerCode, t.getStringExtra(TemplateDetailActivity.SCAN_CODE));
        // Having handed the text on, the scan screen finishes.
        waitUntil("scan screen closed", q::isFinishing);
        TemplateDetailActivity d = open(TemplateDetailActivity.class, t);
        waitUntil("template", () -> "迎客松".equals(text(d, R.id.video_label)));
        // 立即制作 sends the scanned text to phone/order/scanOrder; the draft opens in the credits screen.
        click(d, R.id.tv_buy);
        // Only the start of the credits screen is checked here; the partner part of the test
        // confirms the sale.
        Sc.started(EditVideoInfoActivity.class);

        // A plain serial instead of a link leads to the product result screen.
        scan(Sc.qrPicture("SN1002"));
        Intent i = Sc.started(QrResultActivity.class);
        assertEquals("SN1002", i.getStringExtra(QrResultActivity.KEY_SN));
        QrResultActivity r = open(QrResultActivity.class, i);
        waitUntil("product", () -> "登山杖".equals(text(r, R.id.tv_name)));

        // A white 360 × 360 picture contains no code.
        Bitmap blank = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        QrActivity none = scan(Sc.png(blank));
        Sc.waitToast("未识别到二维码");
        // With nothing decoded, the scan screen stays open for another try.
        assertFalse(none.isFinishing());

        // The partner sees today's sale of 迎客松 (its seeded ones are older).
        Sc.logIn(Backend.PARTNER);
        // Signing in as the partner and opening its list directly shows the template counts after
        // the purchase above.
        EasyRecyclerView partner = Robolectric.buildActivity(PartnerActivity.class).setup().get().findViewById(R.id.recycle);
        Sc.pagedToEnd(partner, 3);
        assertEquals("迎客松", text(Sc.row(partner, 1), R.id.tv_title));
        // The only sale of today is the one made by 立即制作 earlier in this test.
        assertEquals("今日销售 x 1", text(Sc.row(partner, 1), R.id.tv_sole_count));
    }

    /** An NV21 camera frame (width × height) with the code's picture in its left square. */
    private static byte[] frame(String text, int width, int height) {
        // NV21 holds width × height luma bytes, then half as many interleaved chroma bytes. For
        // 320 × 240 that is 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A luma of 255 paints every pixel white.
        java.util.Arrays.fill(nv21, (byte) 255);
        // A chroma of 128 is neutral, so the frame has no colour.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        // A null text gives a blank white frame.
        if (text == null) return nv21;
        // The code is drawn height × height so that it fits the left square of the frame.
        Bitmap qr = ZxingUtils.createQRCodeBitmap(text, height, height);
        for (int y = 0; y < height; y++) {
            // The red channel of each black or white pixel (0 or 255) becomes its luma byte; each
            // row is width bytes long.
            for (int x = 0; x < height; x++) nv21[y * width + x] = (byte) Color.red(qr.getPixel(x, y));
        }
        return nv21;
    }

    @Test
    public void theCameraPreviewIsReadUntilAFrameHoldsACode() {
        Sc.logIn(Backend.TOURIST);
        // The camera permission is granted so the fragment opens the camera.
        shadowOf(Sc.app()).grantPermissions(Manifest.permission.CAMERA);
        QrActivity q = Robolectric.buildActivity(QrActivity.class).setup().get();
        // Reads the fragment's field named "camera" by reflection to reach the shadowed Camera.
        Camera camera = ReflectionHelpers.getField(q.getSupportFragmentManager().findFragmentById(R.id.fl_container), "camera");
        Camera.Parameters p = camera.getParameters();
        // The preview size is set to 320 × 240, the size of the frames built below.
        p.setPreviewSize(320, 240);
        camera.setParameters(p);
        SurfaceView preview = q.findViewById(R.id.sv_preview);
        // The fake holder does not call its callbacks by itself, so surfaceCreated is called by
        // hand to start the preview.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(null, 320, 240));
        // After 300 ms the blank frame has still not closed the screen.
        Sc.later(300);
        assertFalse(q.isFinishing());
        String code = "http://www.qrhost.example/tripvid.html?code=3#&LV104P3A";
        waitUntil("a frame read", () -> {
            // A fresh frame is fed on each poll until one is read and the screen finishes.
            shadowOf(camera).invokePreviewCallback(frame(code, 320, 240));
            return q.isFinishing();
        });
        assertEquals(code, Sc.started(TemplateDetailActivity.class).getStringExtra(TemplateDetailActivity.SCAN_CODE));
    }
}
