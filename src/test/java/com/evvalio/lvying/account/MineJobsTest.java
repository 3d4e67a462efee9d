/*
 * Robolectric tests for the mine tab: sending feedback with pictures, choosing a city in
 * CitySelectActivity, and logging out, after which a request carrying the ended token is refused.
 * menu opens the owner tab's popup and fires an item through its listener. sessionEnded posts to
 * Backend over plain HTTP. layout measures a view at a fixed size so that its rows are bound. Each
 * case calls Backend.start() first, and closeAll destroys the screens opened through Acc.open.
 */
package com.evvalio.lvying.account;

import static com.evvalio.lvying.account.Acc.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Token;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.Urls;
import com.evvalio.lvying.net.apis.CommonApi;
import com.evvalio.lvying.presenter.MainPresenter;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.CitySelectActivity;
import com.evvalio.lvying.view.FeedbackActivity;
import com.evvalio.lvying.view.LoginActivity;
import com.evvalio.lvying.view.NameEditActivity;
import com.evvalio.lvying.view.PersonInfoEditActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Jobs 7, 8 and 10: feedback, the city choice, logging out and the return to login on "1001". */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private static void menu(MainActivity main, int item) {
        // The more button lives on the owner tab, so that tab is selected first.
        click(main, R.id.rb_owner);
        click(main, R.id.btn_more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by its id, as a tap on that row
        // would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void feedbackWithPictures() throws Exception {
        newUser("pw1111");
        // Menu item3 opens the feedback screen.
        menu(open(MainActivity.class), R.id.item3);
        FeedbackActivity f = open(FeedbackActivity.class, started(FeedbackActivity.class));
        click(f, R.id.btn_ok);
        assertEquals("反馈内容不能为空", toast());
        // without network the screen says so and stays open
        Object model = ReflectionHelpers.getField(f, "commonModel"), api = ReflectionHelpers.getField(model, "api");
        ReflectionHelpers.setField(model, "api", App.unreachable(CommonApi.class));
        type(f, R.id.et_content, "地图加载慢");
        click(f, R.id.btn_ok);
        awaitToast(f.getString(R.string.net_error));
        assertFalse(f.isFinishing());
        // The working api is restored before the picture steps, which need the server.
        ReflectionHelpers.setField(model, "api", api);

        GridView grid = f.findViewById(R.id.gvImage);
        // dip2px turns 80 dp into pixels on this device, and every grid cell must be that tall.
        int cell = DisplayUtil.dip2px(f, 80);
        assertEquals(cell, grid.getChildAt(0).getHeight());
        // Tapping the first cell starts MatisseActivity to pick pictures.
        grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
        Intent pick = started(MatisseActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(ProfileJobsTest.picture(40, 40).getPath());
        paths.add(ProfileJobsTest.picture(50, 30).getPath());
        // Two paths come back as the Matisse selection.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // Two picks give three items in the adapter.
        assertEquals(3, grid.getAdapter().getCount());
        // The grid only gets its children after a layout pass, so the child count is awaited.
        await(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) assertEquals(cell, grid.getChildAt(i).getHeight());

        // A blank text passes the screen's check and the server refuses it; the next submit
        // counts its own uploads only.
        type(f, R.id.et_content, " ");
        // Reset so that the awaited toast has to come from this submit, not from the earlier
        // empty-content check.
        ShadowToast.reset();
        click(f, R.id.btn_ok);
        awaitToast("反馈内容不能为空");
        type(f, R.id.et_content, "地图加载慢" + System.nanoTime());
        type(f, R.id.et_contact, "13900000000");
        // Read back from the view so the comparison uses exactly what the screen holds.
        String content = text(f, R.id.et_content);
        click(f, R.id.btn_ok);
        await(f::isFinishing);
        assertEquals("反馈成功", toast());
        JsonObject sent = null;
        // Backend.feedback returns a JSON array of received feedback. The entry whose msg equals
        // this run's unique content is the one checked.
        for (Object o : JsonParser.parseString(Backend.feedback()).getAsJsonArray())
            if (content.equals(((JsonObject) o).get("msg").getAsString())) sent = (JsonObject) o;
        assertEquals("13900000000", sent.get("phone").getAsString());
        // picPaths holds the uploaded URLs joined by commas: two pictures give two URLs, each
        // starting with QINIU_HOST.
        String[] urls = sent.get("picPaths").getAsString().split(",");
        assertEquals(2, urls.length);
        for (String u : urls) assertTrue(u, u.startsWith(Urls.QINIU_HOST));
    }

    @Test
    public void chooseCity() {
        // Location permissions are granted before MainActivity opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class);
        String shown = text(main, R.id.tv_city);
        click(main, R.id.tv_city);
        CitySelectActivity c = open(CitySelectActivity.class, started(CitySelectActivity.class));
        // The city shown on the main screen is offered here as the current city.
        assertEquals(shown, text(c, R.id.tv_cur_city));
        RecyclerView rv = c.findViewById(R.id.rv_contacts);
        // The list fills after opening, so it is awaited; the first tab then has 12 rows.
        await(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(12, rv.getAdapter().getItemCount());
        assertEquals(6, ((ViewGroup) c.findViewById(R.id.hot_city_layout)).getChildCount());

        // the second tab, a search, then the index bar
        ((ViewGroup) ((ViewGroup) c.findViewById(R.id.city_type_tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(3, rv.getAdapter().getItemCount());
        type(c, R.id.et_search, "香港");
        // Searching 香港 narrows the list to one row, and clearing the search brings back all three.
        assertEquals(1, rv.getAdapter().getItemCount());
        type(c, R.id.et_search, "");
        assertEquals(3, rv.getAdapter().getItemCount());
        type(c, R.id.et_search, "上");
        // Laid out so the RecyclerView binds its first row before findViewHolderForAdapterPosition
        // is called.
        layout(rv);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("上海", ((TextView) row.findViewById(R.id.tv_city)).getText().toString());
        row.performClick();
        click(c, R.id.tv_ok);
        assertTrue(c.isFinishing());
        // The choice is saved under CityName and shown on the main screen, which is still open.
        assertEquals("上海", SPHelper.getString(c, "CityName", null));
        assertEquals("上海", text(main, R.id.tv_city));

        // a location fix offers the located city
        CitySelectActivity c2 = open(CitySelectActivity.class);
        // A fix with error code 0 and a city name is passed straight to the LocationModel
        // singleton as a location callback.
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setCity("成都市");
        LocationModel.getInstance().onLocationChanged(fix);
        assertEquals("定位成功", toast());
        // Tapping the current city picks the located one, finishes the screen and updates the main
        // screen.
        click(c2, R.id.tv_cur_city);
        assertTrue(c2.isFinishing());
        assertEquals("成都市", text(main, R.id.tv_city));
    }

    /** The stand-in refuses the token with "1001". */
    private static boolean sessionEnded(String token) {
        try {
            // Any IOException fails the test. A reply without 1001 returns false, so await keeps
            // polling.
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.url("/api/phone/tourist/touristInfo")).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("token", token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"1001\"");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void layout(View v) {
        // Exact 1080 by 4000 specs give the list room for its rows, whatever the activity window's
        // size.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    @Test
    public void logoutAndExpiredSession() {
        String phone = newUser("pw1111");
        MainActivity main = open(MainActivity.class);
        ((MainPresenter) main.getPresenter()).logout();
        await(main::isFinishing);
        assertEquals("已退出登录", toast());
        started(LoginActivity.class);
        assertFalse(users().isLogin());

        login(phone, "pw1111");
        UserInfo user = users().getCurrentUserInfo();
        // Menu item5 logs out from the mine tab and starts WxLoginActivity.
        menu(open(MainActivity.class), R.id.item5);
        assertFalse(users().isLogin());
        started(WxLoginActivity.class);
        // The logout reaches Backend off the main thread, so this check is polled until Backend
        // refuses the old token.
        await(() -> sessionEnded(user.token));

        // stored again, the ended session is refused with "1001" and the app opens the login again
        Token old = new Token();
        old.token = user.token;
        old.refreshToken = user.refreshToken;
        users().saveLoginUser(user, old);
        PersonInfoEditActivity p = open(PersonInfoEditActivity.class);
        click(p, R.id.layout_name);
        NameEditActivity name = open(NameEditActivity.class, started(NameEditActivity.class));
        type(name, R.id.et_name, "过期的人");
        click(name, R.id.btn_ok);
        // Waits until the app starts an activity after the 1001 refusal. It peeks, so that
        // started() can still consume that activity below.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("登录已过期，请重新登录", toast());
        started(WxLoginActivity.class);
    }
}
