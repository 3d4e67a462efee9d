package com.evvalio.lvying.scenic;

import static com.evvalio.lvying.scenic.Sc.click;
import static com.evvalio.lvying.scenic.Sc.open;
import static com.evvalio.lvying.scenic.Sc.text;
import static com.evvalio.lvying.scenic.Sc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.QrActivity;
import com.evvalio.lvying.view.QrResultActivity;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Scanning a picked picture: a partner's code (迎客松, LV108P3A) opens its template through
 * phone/order/scan, a product code opens the product, and a picture without a code says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobTest {

    /** Opens the scan screen, picks the picture in the picker and hands it back. */
    private static QrActivity scan(File picture) {
        QrActivity q = Robolectric.buildActivity(QrActivity.class).setup().get();
        click(q, R.id.tv_select_pic);
        ShadowActivity.IntentForResult pick = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(q).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        return q;
    }

    @Test
    public void pickedPicturesOpenTheTemplateOrProductTheirCodeNames() {
        Sc.logIn(Backend.TOURIST);
        String partnerCode = "http://www.vendor-site.example/video.html?code=3#&LV108P3A";
        QrActivity q = scan(Sc.qrPicture(partnerCode));
        Intent t = Sc.started(TemplateDetailActivity.class);
        assertEquals(partnerCode, t.getStringExtra(TemplateDetailActivity.SCAN_CODE));
        waitUntil("scan screen closed", q::isFinishing);
        TemplateDetailActivity d = open(TemplateDetailActivity.class, t);
        waitUntil("template", () -> "迎客松".equals(text(d, R.id.video_label)));

        scan(Sc.qrPicture("SN1002"));
        Intent i = Sc.started(QrResultActivity.class);
        assertEquals("SN1002", i.getStringExtra(QrResultActivity.KEY_SN));
        QrResultActivity r = open(QrResultActivity.class, i);
        waitUntil("product", () -> "登山杖".equals(text(r, R.id.tv_name)));

        Bitmap blank = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        QrActivity none = scan(Sc.png(blank));
        Sc.waitToast("未识别到二维码");
        assertFalse(none.isFinishing());
    }
}
