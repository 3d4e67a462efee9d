/*
 * Robolectric tests that open the scenic staff and partner screens with a user the server turns
 * away, and check the refusal toast, the empty lists and whether WxLoginActivity is started. The
 * user is either a signed-in tourist without the staff role or nobody signed in at all. Two more
 * cases scan a partner code into TemplateDetailActivity: one code is refused outright, and the
 * other loads a template, then fails to buy once the stored login is cleared. Shadow toasts and
 * dialogs are reset before each checked screen opens, so a message left by an earlier screen
 * cannot count for the next one.
 */
package com.evvalio.lvying.scenic;

import static com.evvalio.lvying.scenic.Sc.app;
import static com.evvalio.lvying.scenic.Sc.click;
import static com.evvalio.lvying.scenic.Sc.open;
import static com.evvalio.lvying.scenic.Sc.text;
import static com.evvalio.lvying.scenic.Sc.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvalio.lvying.R;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.PartnerActivity;
import com.evvalio.lvying.view.ScenicListActivity;
import com.evvalio.lvying.view.ScenicSearchActivity;
import com.evvalio.lvying.view.ScenicStatisticsActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the server refuses: users without the role, a signed-out user, a stale partner code. */
@RunWith(RobolectricTestRunner.class)
public class ScenicRulesTest {

    /**
     * Refusal text that arrives as a toast for a user without the scenic staff role; the list,
     * statistics and search screens all expect it.
     */
    private static final String NOT_STAFF = "您不是景区工作人员，无权查看";

    /**
     * Opens cls with the given type extra, waits for the toast text, and requires the pull spinner
     * of list listId to have stopped and its adapter to hold no items. It returns the list so
     * callers can check more. The toast reset comes first so that a matching toast from an earlier
     * screen in the same test is not taken for this one.
     */
    private static EasyRecyclerView refused(Class<? extends android.app.Activity> cls, int type, int listId, String toast) {
        ShadowToast.reset();
        android.app.Activity a = open(cls, new Intent(app(), cls).putExtra("type", type));
        waitToast(toast);
        EasyRecyclerView list = a.findViewById(listId);
        // The pull spinner stops on a refused reply too.
        Sc.waitUntil("spinner stopped", () -> !list.getPtrRefresh().isRefreshing());
        assertEquals(0, Sc.adapter(list).getCount());
        return list;
    }

    @Test
    public void withoutTheRoleEveryScreenShowsTheRefusalAndStopsLoading() {
        // The tourist account holds neither the staff nor the partner role, so every screen below
        // is refused.
        Sc.logIn(Backend.TOURIST);
        refused(ScenicListActivity.class, 0, R.id.rv_ss_list, NOT_STAFF);
        // Type 1 is a second mode of the same list screen, and it must be refused just like type
        // 0.
        refused(ScenicListActivity.class, 1, R.id.rv_ss_list, NOT_STAFF);
        refused(PartnerActivity.class, 0, R.id.recycle, "您还不是合作伙伴");

        ShadowToast.reset();
        ScenicStatisticsActivity st = Robolectric.buildActivity(ScenicStatisticsActivity.class).setup().get();
        waitToast(NOT_STAFF);
        // The total-visits field stays empty because no statistics were applied after the refusal.
        assertEquals("", text(st, R.id.act_visit_all));

        // No templates arrive, so the template picker never opens and the query asks for one.
        ShadowDialog.reset();
        ShadowToast.reset();
        ScenicSearchActivity s = Robolectric.buildActivity(ScenicSearchActivity.class).setup().get();
        waitToast(NOT_STAFF);
        click(s, R.id.act_ss_pro);
        // The dialog shadow was reset above, so finding no dialog at all after clicking the
        // template field shows the picker stayed shut.
        assertNull(ShadowDialog.getLatestDialog());
        click(s, R.id.btn_query);
        assertEquals("请选择模版", Sc.toast());
        // The query is stopped on the screen with a toast, and the activity stays open rather than
        // finishing.
        assertFalse(s.isFinishing());
    }

    @Test
    public void signedOutStatisticsLeadToLoginWhileTheListsOnlySaySo() {
        // The backend is started with no logIn call, so every request below goes out without a
        // session.
        Backend.start();
        String expired = "登录已过期，请重新登录";
        refused(ScenicListActivity.class, 0, R.id.rv_ss_list, expired);
        // The list screen only shows the toast; no activity start is queued.
        assertNull(shadowOf(app()).getNextStartedActivity());

        ShadowToast.reset();
        Robolectric.buildActivity(ScenicStatisticsActivity.class).setup();
        waitToast(expired);
        // Unlike the list, the statistics screen follows the expiry toast by starting
        // WxLoginActivity.
        assertEquals(WxLoginActivity.class.getName(), Sc.started(WxLoginActivity.class).getComponent().getClassName());

        refused(PartnerActivity.class, 0, R.id.recycle, expired);
        // The partner screen also starts WxLoginActivity after its expiry toast.
        Sc.started(WxLoginActivity.class);
    }

    @Test
    public void aScannedPartnerCodeTheServerNoLongerKnowsSaysSo() {
        Sc.logIn(Backend.TOURIST);
        open(TemplateDetailActivity.class, new Intent(app(), TemplateDetailActivity.class)
                .putExtra(TemplateDetailActivity.SCAN_CODE, "http://www.qrhost.example/tripvid.html?code=3#&LV999P3X"));
        // Only the toast is checked here; this test does not wait for the template to load or for
        // the screen to finish.
        waitToast("二维码无效或已过期");
    }

    @Test
    public void buyingAScannedTemplateAfterTheSessionEndedLeadsToLogin() {
        Sc.logIn(Backend.TOURIST);
        TemplateDetailActivity d = open(TemplateDetailActivity.class, new Intent(app(), TemplateDetailActivity.class)
                .putExtra(TemplateDetailActivity.SCAN_CODE, "http://www.qrhost.example/tripvid.html?code=3#&LV108P3A"));
        // The buy click is made only after the scanned template has loaded, so the refusal comes
        // from the purchase and not from the load.
        Sc.waitUntil("template", () -> "迎客松".equals(text(d, R.id.video_label)));
        // Clearing the stored login leaves the loaded screen up, so the next request goes out
        // without a session.
        new UsrModel(app()).clearLoginUser();
        click(d, R.id.tv_buy);
        waitToast("登录已过期，请重新登录");
        Sc.started(WxLoginActivity.class);
    }
}
