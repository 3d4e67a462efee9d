/*
 * Robolectric tests drive the product screens against the catalogue that Backend.start serves. A
 * search screen fills a grid, a cell opens the detail, and the detail loads by id or by scanned
 * code. Each detail test builds a QrResultActivity through detail() and waits for its name with
 * loaded(). What the detail shows depends on who is logged in: nobody, the tourist, or the tourist
 * with auth set to 0. The last tests open the size window, whose chosen sizes become one stored
 * price row, and scroll a long size list in it.
 */
package com.evvalio.lvying.commerce;

import static com.evvalio.lvying.commerce.Shop.app;
import static com.evvalio.lvying.commerce.Shop.click;
import static com.evvalio.lvying.commerce.Shop.later;
import static com.evvalio.lvying.commerce.Shop.popup;
import static com.evvalio.lvying.commerce.Shop.text;
import static com.evvalio.lvying.commerce.Shop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.apis.ProductApi;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.LoginActivity;
import com.evvalio.lvying.view.QrResultActivity;
import com.evvalio.lvying.view.SearchGoodsActivity;
import com.evvalio.lvying.view.adapter.GoodsListAdapter;
import com.evvalio.lvying.widget.SelectSizeWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Products against the stand-in's catalogue (SN1001 户外帐篷: sizes 2 m $299 and 3 m $459;
 * SN1002 登山杖; SN1003 防晒帽, no video): search by code, the detail by id and by scanned code,
 * and putting chosen sizes into the local price list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * The intent carries one extra, either the product id or its code, and setup runs the activity
     * through create, start and resume, so its request is already under way.
     */
    private static QrResultActivity detail(String key, String value) {
        Intent i = new Intent(app(), QrResultActivity.class).putExtra(key, value);
        return Robolectric.buildActivity(QrResultActivity.class, i).setup().get();
    }

    /**
     * The name field fills only after the detail response is bound, so this waits for the load to
     * finish.
     */
    private static void loaded(QrResultActivity a, String name) {
        waitUntil(name, () -> name.equals(text(a, R.id.tv_name)));
    }

    @Test
    public void searchByCodeShowsAGridThatPagesOnAndOpensAProduct() throws Exception {
        Shop.logIn(Backend.TOURIST);
        SearchGoodsActivity a = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        EditText box = a.findViewById(R.id.et_search);
        RecyclerView grid = a.findViewById(R.id.rv_goods);
        // A lower-case partial code is enough for the three SN100x products to come back.
        box.setText("sn100");
        assertEquals(a.getString(R.string.search), text(a, R.id.tv_search));
        click(a, R.id.tv_search);
        waitUntil("results", () -> grid.getAdapter().getItemCount() == 3);
        // Scheduler time lets the grid lay out its cells before one is read by position.
        later(100);
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("SN1001", text(first, R.id.tv_name));
        assertEquals("(2)", text(first, R.id.tv_size));
        // The first size of SN1001 is priced 29900 hundredths and shows as $299.
        assertEquals("$299", text(first, R.id.tv_price));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_price).getVisibility());

        // Scrolling settles on the last cell: the next page of the same keyword (empty here) adds nothing.
        box.setText("SN");
        // The scroll-state dispatch is not public, so reflection is used to report
        // SCROLL_STATE_IDLE to the grid's scroll listener without a real fling.
        Method settle = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        settle.setAccessible(true);
        settle.invoke(grid, RecyclerView.SCROLL_STATE_IDLE);
        later(500);
        waitUntil("page 2", () -> grid.getAdapter().getItemCount() == 3);

        click(first);
        // Tapping the cell starts the detail with SN1001's id in the intent.
        assertEquals("1", Shop.started(QrResultActivity.class).getStringExtra(QrResultActivity.KEY_ID));

        // A product without sizes, shown in the same cell, has no size or price left over.
        Product bare = new Product();
        bare.sn = "SN1009";
        ((GoodsListAdapter) grid.getAdapter()).setProducts(Collections.singletonList(bare));
        later(100);
        View cell = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("SN1009", text(cell, R.id.tv_name) + text(cell, R.id.tv_size) + text(cell, R.id.tv_price));

        // An empty keyword (spaces too) makes the button "cancel", which closes the screen.
        SearchGoodsActivity b = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.et_search)).setText("  ");
        // Blank text, spaces included, switches the button label from search to cancel.
        assertEquals(b.getString(R.string.cancel), text(b, R.id.tv_search));
        click(b, R.id.tv_search);
        assertTrue(b.isFinishing());
    }

    @Test
    public void detailByIdOrScannedCodeShowsPricesOnlyToAuthorisedUsers() {
        // No one is logged in yet, so this detail is seen as a guest.
        QrResultActivity guest = detail(QrResultActivity.KEY_ID, "1");
        loaded(guest, "户外帐篷");
        assertEquals("SN1001(2)", text(guest, R.id.tv_size));
        assertEquals(View.GONE, guest.findViewById(R.id.tv_price).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_video).getVisibility());
        assertEquals(guest.getString(R.string.login_now), text(guest, R.id.login_or_add_price));
        // For a guest the button leads to the login screen; started waits for that intent.
        click(guest, R.id.login_or_add_price);
        Shop.started(LoginActivity.class);

        Shop.logIn(Backend.TOURIST);
        // The scanned-code path loads SN1003, which has no video, so the video entry is gone.
        QrResultActivity scanned = detail(QrResultActivity.KEY_SN, "SN1003");
        loaded(scanned, "防晒帽");
        assertEquals("SN1003(1)", text(scanned, R.id.tv_size));
        assertEquals("$59", text(scanned, R.id.tv_price));
        assertEquals(View.VISIBLE, scanned.findViewById(R.id.tv_price).getVisibility());
        assertEquals(View.GONE, scanned.findViewById(R.id.tv_video).getVisibility());
        assertEquals(scanned.getString(R.string.add_price), text(scanned, R.id.login_or_add_price));

        // Logged in but not authorised: no price, and the button only explains why.
        UsrModel usr = new UsrModel(app());
        UserInfo me = usr.getCurrentUserInfo();
        me.auth = 0;
        usr.updateLoginUser(me);
        QrResultActivity unauthorised = detail(QrResultActivity.KEY_ID, "2");
        loaded(unauthorised, "登山杖");
        assertEquals(View.GONE, unauthorised.findViewById(R.id.tv_price).getVisibility());
        click(unauthorised, R.id.login_or_add_price);
        // For an unauthorised user the button opens a popup holding the no-auth tip instead of the
        // size window.
        assertEquals(app().getString(R.string.no_auth_tips), text(popup().getContentView(), R.id.tv_tips));
    }

    @Test
    public void aFailedScanOffersARetryThatAsksAgain() throws Exception {
        // SN9999 is not in the catalogue, so the scan fails, toasts and shows the retry popup.
        QrResultActivity a = detail(QrResultActivity.KEY_SN, "SN9999");
        waitUntil("retry window", () -> popup() != null && popup().isShowing());
        PopupWindow retry = popup();
        assertEquals("接口异常", text(retry.getContentView(), R.id.tv_empty));
        assertEquals("未找到该商品", Shop.toast());

        // Clearing the toast makes the next wait see only the toast from the retry.
        ShadowToast.reset();
        // Both the scheduler clock and real time are moved on 1.1 s before the retry popup is
        // clicked.
        later(1100);
        Thread.sleep(1100);
        click(retry.getContentView());
        waitUntil("asked again", () -> "未找到该商品".equals(Shop.toast()) && popup().isShowing());
        // The name field stays empty because neither request found a product.
        assertEquals("", text(a, R.id.tv_name));
    }

    @Test
    public void aRetryWithoutNetworkClosesTheLoadingDialog() {
        ProductApi unreachable = App.unreachable(ProductApi.class);
        // By id (loadProductInfo) and by scanned code (scanProductInfo).
        for (QrResultActivity a : new QrResultActivity[]{detail(QrResultActivity.KEY_ID, "3"), detail(QrResultActivity.KEY_SN, "SN1003")}) {
            // Each screen first loads normally; then its presenter's model gets the unreachable
            // API through reflection, so only the retry's request fails.
            loaded(a, "防晒帽");
            ReflectionHelpers.setField(ReflectionHelpers.getField(a.getPresenter(), "model"), "api", unreachable);
            ShadowToast.reset();
            a.onRetryClick();
            waitUntil("network error", () -> app().getString(R.string.net_error).equals(Shop.toast()));
            // After the failed retry the latest dialog, the loading one, must have been closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void chosenSizesOfAProductGoIntoThePriceList() {
        Shop.logIn(Backend.TOURIST);
        QrResultActivity a = detail(QrResultActivity.KEY_ID, "1");
        loaded(a, "户外帐篷");
        // For the logged-in tourist this button opens the size window with the first size already
        // chosen.
        click(a, R.id.login_or_add_price);
        View window = popup().getContentView();
        assertEquals("SN1001", text(window, R.id.tv_code));
        assertEquals("已选：2", text(window, R.id.tv_size));

        RecyclerView sizes = window.findViewById(R.id.recycleview_sizes);
        // The popup content is never laid out on its own here, so it is measured and laid out to
        // make the RecyclerView create its size rows.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 480, window.getMeasuredHeight());
        assertEquals(2, sizes.getChildCount());
        CheckBox three = sizes.getChildAt(1).findViewById(R.id.checkBox);
        assertEquals("3", text(sizes.getChildAt(1), R.id.tv_name));
        click(three);
        assertEquals("已选：2,3", text(window, R.id.tv_size));
        click(window.findViewById(R.id.btn_add_price));

        waitUntil("row stored", () -> Shop.priceRows().size() == 1);
        PriceTable row = Shop.priceRows().get(0);
        assertEquals("1", row.productId);
        // The stored price is the sum of the chosen sizes: 29900 + 45900 = 75800 hundredths, with
        // quantity 1.
        assertEquals(29900 + 45900, row.price);
        assertEquals(1, row.size);
        assertEquals(2, row.getProductSpecsList().size());
        assertEquals("户外帐篷", row.product.name);
    }

    @Test
    public void scrollingALongSizeListKeepsTheChosenSize() {
        Product poles = new Product();
        poles.productSpecs = new ArrayList<>();
        for (int m = 1; m <= 40; m++) {
            ProductSpecs size = new ProductSpecs();
            size.meter = String.valueOf(m);
            poles.productSpecs.add(size);
        }
        // setDatas checks the first size, as the later assertion on index 0 shows.
        SelectSizeWindow window = new SelectSizeWindow(detail(QrResultActivity.KEY_ID, "1"), null);
        window.setDatas(poles);
        RecyclerView sizes = window.getContentView().findViewById(R.id.recycleview_sizes);
        sizes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // A 200 px list shows only a few of the 40 rows, so scrolling must recycle cells.
        sizes.layout(0, 0, 480, 200);
        // the cells scrolled away are bound again to sizes further down, which are not chosen
        for (int i = 0; i < 20; i++) sizes.scrollBy(0, 100);
        // 20 scrolls of 100 px rebind the early cells to later, unchosen sizes; the first size's
        // flag and the summary must stay as set.
        assertTrue(poles.productSpecs.get(0).isCheck);
        assertEquals("已选：1", text(window.getContentView(), R.id.tv_size));
    }
}
