/*
 * Tests StartActivity's first-run consent dialog. Agreeing stores FIRSTStart as false, finishes
 * the start screen and opens MainActivity, and the next start shows no dialog. Disagreeing
 * finishes without starting anything and keeps the flag, so the next start asks again. The first
 * test also waits for three assets to be copied under the external "record" directory and for the
 * home tab to load from Backend. It then prints the screen's text and saves a PNG. The third test
 * follows both links in the dialog text to their pages.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.MyWebViewActivity;
import com.evvalio.lvying.view.StartActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Job 1, the first start: the consent dialog (agree remembered and on to the main screen, disagree
 * closes and asks again, the two links), the assets StartActivity copies. The first test is also
 * the README's start command: it prints the main screen's text and writes
 * target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {
    /**
     * The application context, used for the shared preferences flag, the assets and the external
     * files directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Returns the newest dialog Robolectric saw and checks that it is showing and has the consent
     * title.
     */
    private AlertDialog consent(StartActivity start) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("服务协议与隐私政策", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void agreeIsRememberedAndOpensTheMainScreen() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Ui.click(consent(start).getButton(AlertDialog.BUTTON_POSITIVE));
        // The default is true, so a missing key counts as a first start; false here means agreeing
        // was saved.
        assertFalse(SPHelper.getBoolean(app, "FIRSTStart", true));
        // Moves the looper's clock 1 second forward so the delayed move to MainActivity runs.
        Ui.later(1000);
        MainActivity main = Ui.open(start, MainActivity.class);
        assertTrue(start.isFinishing());

        // The copies of the three assets, named and placed as StartActivity writes them.
        String record = app.getExternalFilesDir("record").getPath();
        // Pairs of asset name and copy name; only the video's copy has a different name.
        for (String[] copy : new String[][]{{"ending_logo.mp4", "ending_log.mp4"},
                {"DroidSansFallback.ttf", "DroidSansFallback.ttf"}, {"trivpi_water.png", "trivpi_water.png"}}) {
            long size;
            try (InputStream in = app.getAssets().open(copy[0])) {
                // transferTo returns the number of bytes read, which gives the asset's full size.
                size = in.transferTo(java.io.OutputStream.nullOutputStream());
            }
            File out = new File(record + copy[1]);
            // The copy may still be in progress after setup, so this waits until its length equals
            // the asset's size.
            Ui.waitUntil(copy[1], () -> out.length() == size);
        }

        // The home tab filled from the stand-in: categories, the city strip, the ads, page one.
        ViewPager pager = main.findViewById(R.id.pager);
        // A count above 1 shows the categories loaded and not only a default page.
        Ui.waitUntil("categories", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        ViewPager ads = main.findViewById(R.id.vp_ad);
        Ui.waitUntil("ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);
        Ui.waitUntil("first page", () -> {
            View page = pager.findViewById(R.id.rv_qijing);
            return page != null && Ui.count(((EasyRecyclerView) page).getRecyclerView()) > 0;
        });
        // The first ad picture must be decoded before the screenshot, or the image would be blank.
        Ui.waitUntil("ad picture", () -> ads.getChildCount() > 0
                && ((SimpleDraweeView) ads.getChildAt(0)).getHierarchy().hasImage());
        View screen = main.getWindow().getDecorView();
        // ARGB_8888 at the decor view's own size gives a full-screen image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap)); // the pictures start fading in at their first draw
        // A second clock advance lets the fade-in started by the first draw finish before the draw
        // that is saved.
        Ui.later(1000);
        String text = Ui.text(screen);
        System.out.println("---- main screen ----\n" + text + "---------------------");
        // The whole screen text is the failure message, so a failing run shows what was on screen.
        assertTrue(text, text.contains("全部") && text.contains("首页") && text.contains("全国"));
        File png = new File("target/screenshots/main.png");
        // The path is relative to the working directory; mkdirs creates target/screenshots when it
        // is missing.
        png.getParentFile().mkdirs();
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        // The next start asks nothing and goes on to the main screen.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertSame(first, ShadowDialog.getLatestDialog());
        Ui.later(1000);
        Ui.started(again, MainActivity.class);
    }

    @Test
    public void disagreeClosesAndAsksAgainNextTime() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = consent(start);
        Ui.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(start.isFinishing());
        // Disagreeing leaves the flag at its default, so consent is asked again.
        assertTrue(SPHelper.getBoolean(app, "FIRSTStart", true));
        Ui.later(1000);
        // Even after the delay, disagreeing starts no other screen.
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The next start shows a new dialog instance.
        assertNotSame(dialog, consent(next));
    }

    @Test
    public void theLinksOpenTheProtocolAndThePrivacyPolicy() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The dialog's view is a TextView whose text carries the clickable spans.
        TextView message = (TextView) shadowOf(consent(start)).getView();
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links; the first one covers the service agreement text.
        assertEquals(2, links.length);
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        links[0].onClick(message);
        ContentWebViewActivity protocol = Ui.open(start, ContentWebViewActivity.class);
        WebView web = protocol.findViewById(R.id.wv_content);
        // The protocol link loads its address in ContentWebViewActivity and sets the title shown
        // below.
        assertEquals("http://www.travelapp.example/app/protocol", shadowOf(web).getLastLoadedUrl());
        assertEquals("平台协议", ((TextView) protocol.findViewById(R.id.tv_center_title)).getText().toString());

        links[1].onClick(message);
        MyWebViewActivity privacy = Ui.open(start, MyWebViewActivity.class);
        WebView page = privacy.findViewById(R.id.wv_content);
        // The privacy page loads HTML data rather than a URL, so the test waits until
        // loadDataWithBaseURL has been called.
        Ui.waitUntil("privacy policy", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("旅影隐私协议"));
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_center_title)).getText().toString());
    }
}
