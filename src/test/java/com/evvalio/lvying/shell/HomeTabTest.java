/*
 * Robolectric tests of the home tab, MoBanFragment inside MainActivity, against the seeded scenery
 * categories, people, people videos, ads and public works. Each test starts the backend, clears
 * the process-wide location fix and builds a fresh MainActivity. Category pages are read through
 * MoBanFragment.fragments, a static list of QiJingFragment pages, and each page's scrollable view
 * carries its adapter; page() and waitForNames() wait on both the pager and that list. The tests
 * cover filtering by category and city, the city label set through CitySelectActivity and stored
 * under CityName, paging the people videos and public works to their end, the video screen, and
 * rebuilding the tab's view.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.CitySelectActivity;
import com.evvalio.lvying.view.TemplateSearchActivity;
import com.evvalio.lvying.view.fragment.MoBanFragment;
import com.evvalio.lvying.view.fragment.QiJingFragment;
import com.evvalio.lvying.view.fragment.QingyinghuiVideoActivity;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 6, the home tab (MoBanFragment) against the stand-in's seed: 4 scenery categories, 8
 * scenery people (2 in 杭州, 1 in 厦门), 4 people videos, 3 ads, the public works.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private MainActivity main;

    @Before
    public void openHome() {
        Backend.start();
        // No location fix yet. LocationModel keeps the last fix for the whole process (here the
        // shared sandbox), and a fix from an earlier test (MineJobsTest locates 成都市) would
        // filter every home list by that city.
        LocationModel.LocationData located = LocationModel.getInstance().getLocationData();
        // With no city the home label starts at 全国, which the city test asserts before choosing
        // one.
        located.city = null;
        located.lat = 0;
        located.lon = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the adapter of category page i once the pager has an adapter and the static
     * fragments list reaches index i. The adapter comes from the page's scrollable view, cast to
     * RecyclerView.
     */
    private RecyclerArrayAdapter<?> page(int i) {
        ViewPager pager = main.findViewById(R.id.pager);
        Ui.waitUntil("pages", () -> pager.getAdapter() != null && MoBanFragment.fragments.size() > i);
        return Ui.items((RecyclerView) ((QiJingFragment) MoBanFragment.fragments.get(i)).getScrollableView());
    }

    /**
     * The condition fetches the page adapter again on every check. It holds only when the count
     * equals names.length and every item's name matches in order, so extra, missing or reordered
     * items keep it false. For example, waitForNames(1, "西湖十景") stays false while page 1 still
     * shows its three unfiltered names.
     */
    private void waitForNames(int page, String... names) {
        Ui.waitUntil("page " + page + " shows " + String.join(",", names), () -> {
            RecyclerArrayAdapter<?> a = page(page);
            if (a.getCount() != names.length) return false;
            for (int i = 0; i < names.length; i++) if (!names[i].equals(((QijingData) a.getItem(i)).getName())) return false;
            return true;
        });
    }

    @Test
    public void categoriesCitiesAdsAndSearch() {
        ViewPager pager = main.findViewById(R.id.pager);
        Ui.waitUntil("categories", () -> pager.getAdapter() != null);
        assertEquals("全部 + the 4 scenery categories", 5, pager.getAdapter().getCount());
        View tabs = main.findViewById(R.id.tab_layout);
        for (String name : new String[]{"全部", "自然风光", "人文古迹", "城市地标", "主题乐园"}) assertNotNull(name, Ui.find(tabs, name));
        // Page 0 is 全部, which holds all 8 scenery people before any city filter.
        Ui.waitUntil("all scenery", () -> page(0).getCount() == 8);
        // Page 1, the first category, lists these three people in this order.
        waitForNames(1, "西湖十景", "黄山云海", "漓江山水");
        ViewPager ads = main.findViewById(R.id.vp_ad);
        Ui.waitUntil("ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);

        // The city strip filters every page.
        View cities = main.findViewById(R.id.city_tab_layout);
        Ui.waitUntil("city strip", () -> Ui.find(cities, "杭州") != null);
        Ui.click(Ui.find(cities, "杭州"));
        // With 杭州 chosen, page 0 narrows to the two 杭州 people, and page 1 narrows to the one of
        // them in that category.
        waitForNames(0, "西湖十景", "灵隐寺");
        waitForNames(1, "西湖十景");

        Ui.click(main.findViewById(R.id.tv_search));
        // The search button opens template search with from_qi_jing set to true.
        assertTrue(Ui.started(main, TemplateSearchActivity.class).getBooleanExtra("from_qi_jing", false));
    }

    @Test
    public void theCityLabelFollowsTheCityChosenInCitySelect() {
        TextView label = main.findViewById(R.id.tv_city);
        // The cleared location leaves the label at 全国, and that label is handed to
        // CitySelectActivity as the city extra.
        assertEquals("全国", label.getText().toString());
        Ui.click(label);
        Intent choose = Ui.started(main, CitySelectActivity.class);
        assertEquals("全国", choose.getCharSequenceExtra("city").toString());
        CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, choose).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_contacts);
        Ui.waitUntil("cities", () -> Ui.find(list, "成都") != null);
        View row = Ui.find(list, "成都");
        while (row.getParent() != list) row = (View) row.getParent();
        Ui.click(row);
        Ui.click(select.findViewById(R.id.tv_ok));

        // Confirming the choice updates the label and stores the city under CityName, and page 0
        // then narrows to exactly one entry, 欢乐谷.
        assertEquals("成都", label.getText().toString());
        assertEquals("成都", SPHelper.getString(RuntimeEnvironment.getApplication(), "CityName", ""));
        waitForNames(0, "欢乐谷");
    }

    @Test
    public void peopleVideosAndPublicWorksPageUntilAnEmptyPage() {
        EasyRecyclerView people = main.findViewById(R.id.qingyinghui_table);
        Ui.click(main.findViewById(R.id.button_qingyinghui));
        // The people-video button shows its list and hides the category pager.
        assertEquals(View.VISIBLE, people.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
        RecyclerView list = people.getRecyclerView();
        // 4 people videos on page 1; the "more" footer, scrolled to, asks for page 2: empty.
        Ui.waitUntil("people videos", () -> Ui.items(list).getCount() == 4);
        list.scrollToPosition(4);
        Ui.waitUntil("no more", () -> Ui.find(people, "没有更多了") != null);
        RecyclerArrayAdapter<?> videos = Ui.items(list);
        // The empty second page adds nothing to the four items.
        assertEquals(4, videos.getCount());
        list.scrollToPosition(0);
        Ui.later(10);
        // isHigh alternates starting from index 0, so items 0 and 2 are high and items 1 and 3 are
        // not.
        for (int i = 0; i < 4; i++) assertEquals("every other card is high", i % 2 == 0, ((QijingData) videos.getItem(i)).isHigh);
        // On Wi-Fi the person's video plays by itself; full screen and back, then leaving the screen, release it.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clicking the first card queues QingyinghuiVideoActivity, and the queued intent is used
        // to build the screen.
        Ui.click(list.getChildAt(0));
        ActivityController<QingyinghuiVideoActivity> screen = Robolectric.buildActivity(QingyinghuiVideoActivity.class,
                Ui.started(main, QingyinghuiVideoActivity.class)).setup();
        QingyinghuiVideoActivity video = screen.get();
        String chinese = ((TextView) video.findViewById(R.id.tv_chineseName)).getText().toString();
        // The Chinese-name line must hold its four-character prefix plus at least one more
        // character, so length 4 alone fails.
        assertTrue(chinese, chinese.startsWith("中文名:") && chinese.length() > 4);
        Ui.click(video.findViewById(R.id.iv_share));
        assertNotNull("share popup", Ui.inWindows(R.id.tv_wechat));
        MyJZVideoPlayerStandard player = video.findViewById(R.id.video);
        // PREPARING shows playback started by itself, because connected Wi-Fi was set before the
        // screen opened.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        Ui.click(player.fullscreenButton);
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, JZVideoPlayerManager.getCurrentJzvd().currentScreen);
        // (the player ignores back and release for 0.3 s, by the wall clock, after entering or leaving full screen)
        JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        // With the guard cleared, the first back press leaves full screen. The second, after
        // clearing the guard again, finishes the screen.
        video.onBackPressed();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_NORMAL, JZVideoPlayerManager.getCurrentJzvd().currentScreen);
        JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        video.onBackPressed();
        // Driving pause, stop and destroy releases the player, so afterwards no current player is
        // left.
        screen.pause().stop().destroy();
        assertTrue(video.isFinishing());
        assertEquals(null, JZVideoPlayerManager.getCurrentJzvd());

        EasyRecyclerView works = main.findViewById(R.id.personal_works_table);
        Ui.click(main.findViewById(R.id.button_personal_works));
        assertEquals(View.GONE, people.getVisibility());
        Ui.waitUntil("works", () -> Ui.items(works.getRecyclerView()).getCount() > 0);
        // Scrolling to the item count lands on the footer just past the last work, which asks for
        // the next page.
        works.getRecyclerView().scrollToPosition(Ui.items(works.getRecyclerView()).getCount());
        Ui.waitUntil("no more works", () -> Ui.find(works, "没有更多了") != null);
        works.getRecyclerView().scrollToPosition(0);
        Ui.later(10);
        RecyclerArrayAdapter<?> shown = Ui.items(works.getRecyclerView());
        // Every shown work has display "1", and at least 3 of them must load.
        assertTrue(shown.getCount() >= 3);
        for (int i = 0; i < shown.getCount(); i++) assertEquals("1", ((AddCreationRequest) shown.getItem(i)).display);
        Ui.click(works.getRecyclerView().getChildAt(0));
        Intent detail = Ui.started(main, TemplateDetailActivity.class);
        // The detail intent must carry extras describing the clicked work.
        assertFalse(detail.getExtras().isEmpty());

        // bt_qijing brings the category pager back and hides the works list.
        Ui.click(main.findViewById(R.id.bt_qijing));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, works.getVisibility());

        // The tab's view made again builds both lists again on their buttons.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MoBanFragment");
        // Detaching and then attaching, each committed at once, destroys and recreates the
        // fragment's view while keeping the same fragment.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        Ui.click(main.findViewById(R.id.button_qingyinghui));
        RecyclerView again = ((EasyRecyclerView) main.findViewById(R.id.qingyinghui_table)).getRecyclerView();
        // The condition also checks for an adapter, because getAdapter is null until the rebuilt
        // list has been set up.
        Ui.waitUntil("people videos again", () -> again.getAdapter() != null && Ui.items(again).getCount() == 4);
        Ui.click(main.findViewById(R.id.button_personal_works));
        RecyclerView worksAgain = ((EasyRecyclerView) main.findViewById(R.id.personal_works_table)).getRecyclerView();
        Ui.waitUntil("works again", () -> worksAgain.getAdapter() != null && Ui.items(worksAgain).getCount() > 0);
    }
}
