/*
 * Tests CommonTipsWindow and NetErrorRetryWindow shown over an AboutUsActivity. It finds their
 * views in any open window through Ui.inWindows, and a window counts as closed once its views are
 * no longer found. The shared calls list records each callback in order, so later assertions can
 * check both whether a callback ran and when.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.AboutUsActivity;
import com.evvalio.lvying.widget.CommonTipsWindow;
import com.evvalio.lvying.widget.NetErrorRetryWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shell's confirm, tips and retry windows, as other screens use them. */
@RunWith(RobolectricTestRunner.class)
public class TipsWindowsTest {
    private AboutUsActivity screen;
    /**
     * Callbacks append here, and assertions check both content and order, e.g. "sure true" at
     * index 0 before "jump" at index 1.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.start();
        // The activity the windows are shown over.
        screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @Test
    public void confirmRunsItsActionAfterClosingAndCancelRunsNothing() {
        // The action records whether tv_sure is already gone when it runs, so "sure true" shows
        // the window closed before the action.
        CommonTipsWindow.showDialog(screen, "确定删除吗？", v -> calls.add("sure " + (Ui.inWindows(R.id.tv_sure) == null)));
        assertEquals("确定删除吗？", ((TextView) Ui.inWindows(R.id.tv_tips)).getText().toString());
        assertNull("no jump link", Ui.inWindows(R.id.tv_jump));
        // Cancel closes the window and never runs the action, which leaves calls empty.
        Ui.click(Ui.inWindows(R.id.tv_cancel));
        assertNull(Ui.inWindows(R.id.tv_tips));
        assertTrue(calls.isEmpty());

        CommonTipsWindow.showDialog(screen, "确定删除吗？", v -> calls.add("sure " + (Ui.inWindows(R.id.tv_sure) == null)));
        Ui.click(Ui.inWindows(R.id.tv_sure));
        assertEquals("[sure true]", calls.toString());

        // Tips: no buttons, an optional link that keeps the window open.
        CommonTipsWindow.showTips(screen, "您还未认证", "去认证", () -> calls.add("jump"));
        // The tips window has no confirm button.
        assertNull(Ui.inWindows(R.id.tv_sure));
        Ui.click(Ui.inWindows(R.id.tv_jump));
        // Index 1, because index 0 holds the earlier "sure true".
        assertEquals("jump", calls.get(1));
        // Only the close icon dismisses the tips window.
        Ui.click(Ui.inWindows(R.id.iv_close));
        assertNull(Ui.inWindows(R.id.tv_tips));
    }

    @Test
    public void theRetryWindowRetriesOnceAndNotOverAFinishingScreen() throws InterruptedException {
        // Built directly over the activity, with a listener that records each retry.
        NetErrorRetryWindow retry = new NetErrorRetryWindow(screen);
        retry.setRetryListener(() -> calls.add("retry"));
        retry.setText("网络异常");
        retry.showAtLocation(screen.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        View content = Ui.inWindows(R.id.tv_empty);
        assertEquals("网络异常", ((TextView) content).getText().toString());
        Thread.sleep(1100); // taps within a second of the window's creation are dropped (wall clock)
        // The tap goes to tv_empty's parent, the view that handles the click.
        Ui.click((View) content.getParent());
        assertEquals("[retry]", calls.toString());
        // The window closes after it retries, so a retry runs only once.
        assertFalse(retry.isShowing());

        screen.finish();
        // After finish(), showAtLocation leaves the window hidden.
        retry.showAtLocation(screen.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        assertFalse("not over a finishing screen", retry.isShowing());
    }
}
