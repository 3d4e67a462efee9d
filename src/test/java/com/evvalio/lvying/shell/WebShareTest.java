/*
 * Tests ContentWebViewActivity. The pages are started from a bare host Activity, and open() builds
 * each one from the intent the host recorded. The first test loads a page without a scheme and
 * opens the share window. There it checks that QQ gets a text intent and that WeChat, reached
 * through WeChatApp, gets an intent carrying the page URL, and that closing removes the window.
 * The second test checks how HTML content is wrapped with its title, source and author.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.ContentWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: ContentWebViewActivity (a page, HTML content, the share button) and ShareDialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes pictures into reused bitmaps
public class WebShareTest {
    /**
     * A plain Activity used only to start pages; open() reads the intents it recorded.
     */
    private Activity host;

    @Before
    public void setUp() {
        Backend.start();
        // Created after Backend.start, so each test has a new host with no started intents.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Must follow one of the static start methods; with no recorded intent, the page is built with
     * a null intent.
     */
    private ContentWebViewActivity open() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ContentWebViewActivity.class, intent).setup().get();
    }

    private static String title(ContentWebViewActivity page) {
        return ((TextView) page.findViewById(R.id.tv_center_title)).getText().toString();
    }

    @Test
    public void aSharedPageGoesToWeChatThroughItsSdkAndToQq() {
        // Installed before sharing, so the SDK sees WeChat as installed and sends the message.
        WeChatApp.install();
        ContentWebViewActivity.startActivity2Share(host, "www.travel.example/trip/7", "旅影Tripvi", "记录最美影迹",
                Backend.url("/cdn/img/ad-1.png"), true, "黄山云海");
        ContentWebViewActivity page = open();
        WebView web = page.findViewById(R.id.wv_content);
        assertEquals("http://www.travel.example/trip/7", shadowOf(web).getLastLoadedUrl());
        assertEquals("旅影Tripvi", title(page));

        Ui.click(page.findViewById(R.id.btn_title_bar_share));
        // The share button opens a window, and its QQ entry starts an intent.
        Ui.click(Ui.inWindows(R.id.tv_qq));
        Intent qq = shadowOf(page).getNextStartedActivity();
        Intent send = qq.getParcelableExtra(Intent.EXTRA_INTENT);
        // Works whether the QQ intent is started directly or wrapped in a chooser under
        // EXTRA_INTENT.
        String text = (send != null ? send : qq).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("黄山云海") && text.contains("记录最美影迹") && text.contains("http://www.travel.example/trip/7"));

        // WeChat gets the page once its thumbnail is fetched (from the stand-in's CDN).
        Ui.click(Ui.inWindows(R.id.tv_wechat));
        // Waits because the intent starts only after the thumbnail download finishes.
        Ui.waitUntil("WeChat", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent wechat = shadowOf(page).getNextStartedActivity();
        // The SDK sends the message to the WeChat package.
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        Bundle extras = wechat.getExtras();
        boolean hasUrl = false;
        // Scans every extra for a value equal to the page URL, so the test does not depend on the
        // key it is stored under.
        for (String key : extras.keySet()) hasUrl |= "http://www.travel.example/trip/7".equals(String.valueOf(extras.get(key)));
        assertTrue(extras.toString(), hasUrl);

        Ui.click(Ui.inWindows(R.id.tv_close));
        // Closing the share window removes its entries from the screen.
        assertEquals(null, Ui.inWindows(R.id.tv_qq));
    }

    @Test
    public void htmlContentIsWrappedWithTitleSourceAndAuthor() {
        // Passes the HTML body, its title, a boolean, the source and the author.
        ContentWebViewActivity.startActivityWithData(host, "<p>景区推出<b>旅拍</b>服务</p>", "西湖新闻", true, "旅影", "小编");
        ContentWebViewActivity page = open();
        assertEquals("旅影", title(page));
        // With this start the share button is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.btn_title_bar_share).getVisibility());
        // The wrapped HTML is loaded with loadDataWithBaseURL, so the data is read from that call.
        String html = shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(">西湖新闻</div>") && html.contains("From: 旅影") && html.contains("Author: 小编")
                && html.contains("景区推出旅拍服务") && html.contains("color:#999999"));
        // Back on the content page finishes it.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
