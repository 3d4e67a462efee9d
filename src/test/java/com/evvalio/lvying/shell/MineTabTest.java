/*
 * Tests the mine tab by building MainActivity with or without a logged-in seeded account,
 * switching to the tab and reading the OwnerFragment view. The assertions cover the header, the
 * role buttons, the pages the buttons start, the three inner tabs, the overflow menu and logging
 * out. The mine helper fills the shared controller and main fields, and later checks such as
 * Ui.started(main, ...) and controller.pause().resume() depend on them. Backend.start runs before
 * each test, and mine must be called before menu or text.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.AboutUsActivity;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.FeedbackActivity;
import com.evvalio.lvying.view.PartnerActivity;
import com.evvalio.lvying.view.PersonInfoEditActivity;
import com.evvalio.lvying.view.ScenicStatisticsActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Job 8, the mine tab (OwnerFragment) for the seeded site employee and partner. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * Kept so a test can pause and resume the same activity and have the tab reload whoever is now
     * logged in.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Starts Backend before every test so the screens get answers for the seeded accounts.
        Backend.start();
    }

    /**
     * Logs in before the activity is built, so the header is filled during setup; a null phone
     * leaves no user. If no fragment carries the tag, getView is called on null and the test fails
     * with a NullPointerException.
     */
    private View mine(String phone) {
        if (phone != null) Ui.logIn(phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Tapping the owner radio button switches to the mine tab, which adds OwnerFragment under
        // the tag looked up below.
        Ui.click(main.findViewById(R.id.rb_owner));
        return main.getSupportFragmentManager().findFragmentByTag("OwnerFragment").getView();
    }

    /**
     * Opens the overflow menu, then calls the listener the latest popup holds, passing the item
     * with this id, instead of tapping a drawn menu row.
     */
    private void menu(View mine, int item) {
        Ui.click(mine.findViewById(R.id.btn_more));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private String text(View mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void headerRoleButtonsAndPagesFollowTheUser() {
        View mine = mine(Backend.SITE_STAFF);
        assertEquals("西湖扫码员", text(mine, R.id.tv_name));
        assertEquals("女  1992-08-15  杭州", text(mine, R.id.tv_detailed));
        // The site employee gets statistics, and cooperation stays INVISIBLE, so its space in the
        // layout is kept.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.button_statistics).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.button_cooperation).getVisibility());
        Ui.click(mine.findViewById(R.id.button_statistics));
        Ui.started(main, ScenicStatisticsActivity.class);
        Ui.click(mine.findViewById(R.id.tv_data));
        Ui.started(main, PersonInfoEditActivity.class);

        Ui.click(mine.findViewById(R.id.button_agreement));
        Intent page = Ui.started(main, ContentWebViewActivity.class);
        // The agreement button passes the protocol address in the "url" extra.
        assertEquals("http://www.travel-app.example/portal/app/protocol", page.getStringExtra("url"));
        Ui.click(mine.findViewById(R.id.button_customized));
        assertEquals("投稿", Ui.started(main, ContentWebViewActivity.class).getStringExtra("title"));

        // Another user on the next resume: the partner sees cooperation only.
        Ui.logIn(Backend.PARTNER);
        // The same mine view is read again afterwards, so the fragment must refresh its views in
        // place when it resumes.
        controller.pause().resume();
        assertEquals("合作伙伴老李", text(mine, R.id.tv_name));
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.button_statistics).getVisibility());
        Ui.click(mine.findViewById(R.id.button_cooperation));
        Ui.started(main, PartnerActivity.class);
    }

    @Test
    public void theMenuAndTheThreeTabs() {
        // Installed before the activity is built so the WeChat SDK finds the package and provider
        // once the order dialog's positive button runs.
        WeChatApp.install();
        View mine = mine(Backend.PARTNER);
        TabLayout tabs = mine.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("订单", tabs.getTabAt(1).getText().toString().trim());
        assertEquals(3, ((ViewPager) mine.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Selects tab 2 first, so that choosing the order tab (1) shows the dialog and the
        // selection falls back to 2.
        tabs.getTabAt(2).select();
        tabs.getTabAt(1).select();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否前往微信小程序查看订单!", shadowOf(ask).getMessage().toString());
        assertEquals("the order tab is not kept", 2, tabs.getSelectedTabPosition());
        Ui.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // The provider recorded a query whose arguments carry the mini program's order page path.
        assertTrue(WeChatApp.calls().get(0).contains("/pages/tabBar/order/order"));

        // Walks the five menu items in order: the demonstration page, clearing the cache (a
        // toast), feedback, about us, and logging out to the login screen.
        menu(mine, R.id.item1);
        assertTrue(Ui.started(main, ContentWebViewActivity.class).getStringExtra("url").endsWith("/demonstration.html"));
        menu(mine, R.id.item2);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        menu(mine, R.id.item3);
        Ui.started(main, FeedbackActivity.class);
        menu(mine, R.id.item4);
        Ui.started(main, AboutUsActivity.class);
        menu(mine, R.id.item5);
        Ui.started(main, WxLoginActivity.class);
        // A fresh UsrModel reads the stored login state, so this shows that logging out was saved
        // and not only shown.
        assertFalse(new UsrModel(RuntimeEnvironment.getApplication()).isLogin());
        assertEquals("", text(mine, R.id.tv_name));
    }

    @Test
    public void withoutAUserTheProfileEntriesAskForLogin() {
        View mine = mine(null);
        // With no user, the jurisdiction row is GONE.
        assertEquals(View.GONE, mine.findViewById(R.id.jurisdiction_linearLayout).getVisibility());
        // Tapping the avatar without a user shows the login toast and starts the login screen.
        Ui.click(mine.findViewById(R.id.iv_head));
        assertTrue(ShadowToast.showedToast("请登录！"));
        Ui.started(main, WxLoginActivity.class);
    }
}
