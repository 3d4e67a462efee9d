/*
 * Robolectric tests of MainActivity itself: the bottom tabs with their fragments and titles, and
 * the mini-program radio button that asks before calling WeChat. They also cover reaching the mine
 * tab through a new intent carrying the OwnerFragment tag, the tip for unedited local creations,
 * the profile refresh when the activity starts, and the delayed upgrade offer. A fragment is
 * looked up by tag and counts as shown only while it is visible. The upgrade test publishes
 * releases on UpgradeService, and the After hook publishes null so that no release carries over
 * into later tests.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.BaseBus;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.db.TinyDb;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.upgrade.AppUpgradeManager;
import com.evvalio.lvying.upgrade.UpgradeService;
import com.evvalio.lvying.view.MyCreationActivity;
import com.google.common.eventbus.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2-5 on MainActivity: the tabs (and the mini-program tab through the WeChat SDK), the
 * "OwnerFragment" tag, the unedited-creations tip, the profile refresh on resume, the upgrade check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void noRelease() {
        UpgradeService.getInstance().publish(null);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_center_title)).getText().toString();
    }

    /**
     * Returns the fragment under tag only while it is visible, so a fragment that is added but
     * hidden counts as not shown.
     */
    private static Fragment shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    @Test
    public void tabsSwitchFragmentsAndTheMiniProgramTabAsksThenCallsWeChat() {
        // WeChatApp is installed before MainActivity is built, and its recorded calls are read
        // after the dialog's positive button is clicked.
        WeChatApp.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = shown(main, "MoBanFragment");
        // On start, the home fragment is shown and its radio button is checked.
        assertTrue(home != null && ((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        assertEquals("首页", title(main));

        Ui.click(main.findViewById(R.id.rb_qijing));
        assertTrue(shown(main, "FindFragment") != null && shown(main, "MoBanFragment") == null);
        assertEquals("发现", title(main));
        Ui.click(main.findViewById(R.id.rb_owner));
        assertTrue(shown(main, "OwnerFragment") != null && shown(main, "FindFragment") == null);
        assertEquals("我的", title(main));

        Ui.click(main.findViewById(R.id.rb_ar_coder));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否前往微信小程序浏览商城!", shadowOf(ask).getMessage().toString());
        // The mini program is a button: the mine tab stays checked and shown.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_owner)).isChecked());
        assertTrue(shown(main, "OwnerFragment") != null);
        Ui.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // Exactly one call must be recorded: a mini-program launch whose path ends at the index
        // tab page.
        assertEquals(1, WeChatApp.calls().size());
        String call = WeChatApp.calls().get(0);
        assertTrue(call, call.startsWith("launchWXMiniprogram") && call.contains("/pages/tabBar/index/index"));

        Ui.click(main.findViewById(R.id.rb_home));
        // The same MoBanFragment instance comes back, so switching tabs shows and hides fragments
        // rather than recreating them.
        assertSame(home, shown(main, "MoBanFragment"));
    }

    @Test
    public void theOwnerFragmentTagReachesTheMineTab() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        // The manifest declares single task, so a start of MainActivity reaches the running
        // instance as a new intent, and controller.newIntent delivers it by hand below.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // startActivity only queues an intent carrying the tag; the test takes it from the shadow
        // and delivers it to the running activity.
        MainActivity.startActivity(main, "OwnerFragment");
        controller.newIntent(Ui.started(main, MainActivity.class));
        Ui.later(0);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_owner)).isChecked());
        assertTrue(shown(main, "OwnerFragment") != null);
        assertEquals("我的", title(main));
    }

    @Test
    public void newLocalDraftsShowTheTipOnceAndGoEditOpensThem() {
        Ui.logIn(Backend.TOURIST);
        CreationModel drafts = new CreationModel(RuntimeEnvironment.getApplication());
        AddCreationRequest draft = new AddCreationRequest();
        draft.title = "未完成的作品";
        // The draft is saved locally with only a title, which makes it an unedited creation.
        drafts.saveCreationToDb(draft);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tip = main.findViewById(R.id.layout_creation_tips);
        Ui.waitUntil("tip", () -> tip.getVisibility() == View.VISIBLE);
        // By the time the tip shows, the stored draft carries uid 1.
        assertEquals(1, drafts.queryCreationByLocalId(draft.localId).uid);

        // A pause and resume must hide the tip, since it shows once for a new draft rather than on
        // every resume.
        controller.pause().resume();
        Ui.waitUntil("tip gone", () -> tip.getVisibility() == View.GONE);
        Ui.click(main.findViewById(R.id.tv_connunite));
        Ui.waitUntil("go edit", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The go-edit link opens MyCreationActivity with type 1.
        assertEquals(1, Ui.started(main, MyCreationActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void resumingRefreshesTheStoredProfileAndKeepsTheSession() {
        Ui.logIn(Backend.TOURIST);
        UsrModel users = new UsrModel(RuntimeEnvironment.getApplication());
        String token = new TinyDb(RuntimeEnvironment.getApplication()).getString("token");
        UserInfo stored = users.getCurrentUserInfo();
        // The stored name is overwritten so that a refresh from the server shows up as a change.
        users.saveEditUser(stored.sex, "旧的名字", stored.birthday, stored.photo, stored.province, stored.city);
        assertEquals("旧的名字", users.getCurrentUserInfo().name);

        // The tourist is signed (auth 1), so the signed-user event (BaseBus 3) goes out.
        List<Integer> posted = new ArrayList<>();
        // An anonymous Guava subscriber collects every BaseBus id posted while MainActivity
        // starts, and it is unregistered once the profile has changed.
        Object listener = new Object() {
            @Subscribe
            public void on(BaseBus bus) {
                posted.add(bus.getId());
            }
        };
        EventBusCenter.getInstance().register(listener);
        Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitUntil("profile", () -> !"旧的名字".equals(users.getCurrentUserInfo().name));
        EventBusCenter.getInstance().unregister(listener);
        // The refresh replaces the profile fields but keeps the stored token, and the phone stays
        // the tourist's.
        assertEquals(token, users.getCurrentUserInfo().token);
        assertEquals(Backend.TOURIST, users.getCurrentUserInfo().phone);
        assertTrue(posted.contains(3));
    }

    /**
     * Returns the latest dialog's title only while that dialog is showing and the title starts
     * with the new-version prefix. A dismissed dialog, no dialog at all, or any other dialog gives
     * null.
     */
    private static String upgradeOffer() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getTitle());
        return title.startsWith("发现新版本") ? title : null;
    }

    @Test
    public void upgradeCheckRunsOneSecondAfterStartAndOffersANewerRelease() {
        // Version code 1 is published, and the assertion below expects no offer for it, as the
        // running version counts as the latest.
        UpgradeService.getInstance().publish(new UpgradeService.Release(1, "1.0", "当前版本", "http://127.0.0.1/app-1.apk"));
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.later(1500);
        first.finish(); // unInit: a check still under way is dropped
        assertNull("the running version is the latest", upgradeOffer());

        // The apk URL is built from the backend, so the download intent can be compared with it
        // exactly.
        String apk = Backend.url("/cdn/app-2.apk");
        UpgradeService.getInstance().publish(new UpgradeService.Release(2, "1.1", "修复若干问题", apk));
        long created = SystemClock.uptimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() can move the looper clock on by itself (frames run through at once), so count
        // the second from before it.
        Ui.later(Math.max(0, created + 900 - SystemClock.uptimeMillis()));
        assertNull("not before a second", upgradeOffer());
        Ui.waitUntil("upgrade dialog", () -> upgradeOffer() != null);
        assertEquals("发现新版本 1.1", upgradeOffer());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button starts an ACTION_VIEW intent on the apk URL.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());

        // Finishing undoes init: a later check asks nothing.
        main.finish();
        // The check is called directly after finish, and with init undone no offer shows even
        // after 1.5 s.
        AppUpgradeManager.getInstance().checkLatestVersionBackground();
        Ui.later(1500);
        assertNull(upgradeOffer());
    }
}
