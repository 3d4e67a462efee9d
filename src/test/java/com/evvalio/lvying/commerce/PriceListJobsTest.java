/*
 * Robolectric tests for the price list fragment inside MainActivity and for the price history
 * screen, fed by Backend and by the local price table that Shop.priceRows reads. add() writes
 * products straight through ProductModel. priceList() brings the shared host activity back on the
 * list once it has the expected rows, and row() and totals() read the rendered rows and footer.
 * The first test covers totals, quantity, check boxes, ordering, edit mode and delete. The second
 * re-quotes an order from the history into the table and renders its note as a picture. host is
 * static and must be built before priceList() is called.
 */
package com.evvalio.lvying.commerce;

import static com.evvalio.lvying.commerce.Shop.app;
import static com.evvalio.lvying.commerce.Shop.click;
import static com.evvalio.lvying.commerce.Shop.later;
import static com.evvalio.lvying.commerce.Shop.text;
import static com.evvalio.lvying.commerce.Shop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderInfo;
import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.model.ProductModel;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.NoteActivity;
import com.evvalio.lvying.view.PriceActivity;
import com.evvalio.lvying.view.QrResultActivity;
import com.evvalio.lvying.view.adapter.PriceHistoryListAdapter;
import com.evvalio.lvying.view.adapter.PriceListAdapter;
import com.evvalio.lvying.view.fragment.PriceListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The local price list inside the main screen (totals, quantities, edit mode, delete, ordering
 * through phone/order/addOrder), and the price history with its re-quote and the order's note.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceListJobsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** A stand-in product with specs "id:meter:price", all checked, added with the quantity. */
    static void add(String id, String sn, String name, int qty, String... specs) {
        // Every spec is checked, so all of a product's sizes count in the list. Prices are in
        // cents: 29900 shows as $299.
        Product p = new Product();
        p.id = id;
        p.sn = sn;
        p.name = name;
        p.productSpecs = new ArrayList<>();
        for (String s : specs) {
            // Each spec string is split on colons into id, meter and price. A spec missing a field
            // throws here, and a non-integer price throws in parseInt.
            String[] x = s.split(":");
            ProductSpecs ps = new ProductSpecs();
            ps.id = x[0];
            ps.meter = x[1];
            ps.price = Integer.parseInt(x[2]);
            ps.isCheck = true;
            p.productSpecs.add(ps);
        }
        // done stays 0 until addPriceTable reports 1. Errors are ignored, so a failed add shows up
        // as a waitUntil timeout.
        AtomicInteger done = new AtomicInteger();
        new ProductModel(app()).addPriceTable(p, new Observer<Integer>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(Integer r) {
                done.set(r);
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        }, qty);
        waitUntil("added " + sn, () -> done.get() == 1);
    }

    /** The main screen, which shows the price list. */
    static ActivityController<MainActivity> host;

    static PriceListFragment openPriceList(int rows) {
        // Builds a new host and asks MainActivity to switch to the price_list page. That switch
        // arrives as a started intent, which priceList() hands back to host.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.startActivity(host.get(), "price_list");
        return priceList(rows);
    }

    /** The main screen brought back on the price list, once the list has rows. */
    static PriceListFragment priceList(int rows) {
        // newIntent delivers the MainActivity intent just started to the existing host, so the
        // host switches to the list and no second activity is built.
        host.newIntent(Shop.started(MainActivity.class));
        later(10);
        // The fragment is found by its tag. Waiting on the adapter count makes sure the rows have
        // loaded before they are read.
        PriceListFragment list = (PriceListFragment) host.get().getSupportFragmentManager().findFragmentByTag("PriceListFragment");
        RecyclerView rv = list.getView().findViewById(R.id.recycleview);
        waitUntil(rows + " rows", () -> rv.getAdapter().getItemCount() == rows);
        later(100);
        return list;
    }

    static View row(PriceListFragment list, int i) {
        RecyclerView rv = list.getView().findViewById(R.id.recycleview);
        // Scrolling first lays the row out; findViewByPosition returns null for a row that is not
        // laid out.
        rv.scrollToPosition(i);
        later(50);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** The footer's total and piece count (rows have a tv_size too). */
    static String totals(PriceListFragment list) {
        // The footer is the root's second child. Reading within it keeps a row's own tv_size from
        // matching.
        View footer = ((ViewGroup) list.getView()).getChildAt(1);
        return text(footer, R.id.tv_all) + " " + text(footer, R.id.tv_size);
    }

    @Test
    public void thePriceListTotalsEditsDeletesAndCommitsAnOrder() {
        // Logged in as PARTNER. The tent goes in with quantity 2, and the pole with quantity 1 and
        // both of its sizes.
        Shop.logIn(Backend.PARTNER);
        add("1", "SN1001", "户外帐篷", 2, "11:2:29900");
        add("2", "SN1002", "登山杖", 1, "21:1.1:8900", "22:1.35:9900");
        // 防晒帽 is added with its size on its product screen; the tip's "查看报价单" shows the list.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        // The third product, id 3, is added through its product screen: the add button in one
        // popup, then a tip popup.
        QrResultActivity.startActivity(host.get(), "3");
        QrResultActivity product = Shop.open(QrResultActivity.class);
        waitUntil("product", () -> "防晒帽".equals(text(product, R.id.tv_name)));
        click(product, R.id.login_or_add_price);
        click(Shop.popup().getContentView(), R.id.btn_add_price);
        waitUntil("tip", () -> Shop.popup().getContentView().findViewById(R.id.tv_jump) != null);
        assertEquals(app().getString(R.string.add_succeed_tips), text(Shop.popup().getContentView(), R.id.tv_tips));
        click(Shop.popup().getContentView(), R.id.tv_jump);
        assertTrue(product.isFinishing());
        // tv_jump closes the product screen and brings the host back on the list, now with three
        // rows.
        PriceListFragment list = priceList(3);
        assertTrue(list.isVisible());
        View tent = row(list, 0);
        assertEquals("户外帐篷", text(tent, R.id.tv_name));
        assertEquals("编号：SN1001", text(tent, R.id.tv_no));
        assertEquals("尺寸：(2)", text(tent, R.id.tv_size));
        assertEquals("$299", text(tent, R.id.tv_price));
        assertEquals("尺寸：(1.1,1.35)", text(row(list, 1), R.id.tv_size));
        // The total is worked from the rows: tent 2 × $299 = $598, pole $89 + $99 = $188, hat $59,
        // so $845. Pieces are 2 + 1 + 1 = 4.
        assertEquals("合计总金额：$845 4/Piece", totals(list));

        // Adding one tent gives 3 × $299 = $897, so the total becomes $1144 over 5 pieces.
        click(tent.findViewById(R.id.iv_add));
        assertEquals("3", text(tent, R.id.tv_count));
        assertEquals("合计总金额：$1144 5/Piece", totals(list));
        // Unchecking the hat row drops $59 and one piece, leaving $1085 for 4 pieces.
        click(row(list, 2).findViewById(R.id.cbx_check));
        assertEquals("合计总金额：$1085 4/Piece", totals(list));

        // The checked rows are ordered; the server's message shows, and they leave the list.
        click(list.getView(), R.id.btn_commit_price);
        // Waits for the server's 下单成功 toast and for the two checked rows to leave the table, so
        // only the unchecked hat remains.
        waitUntil("ordered", () -> "下单成功".equals(Shop.toast()) && Shop.priceRows().size() == 1);
        RecyclerView rv = list.getView().findViewById(R.id.recycleview);
        waitUntil("reloaded", () -> rv.getAdapter().getItemCount() == 1);
        later(100);
        assertEquals("防晒帽", text(row(list, 0), R.id.tv_name));
        assertEquals("合计总金额：$59 1/Piece", totals(list));
        // The remaining row object is given price 0 and later fed to the adapter to show a row
        // without a price.
        PriceTable unpriced = Shop.priceRows().get(0);
        unpriced.price = 0;

        // Edit mode swaps the footer for delete, which asks first.
        MainActivity main = (MainActivity) list.getActivity();
        // action_edit toggles edit mode: delete shows while the quantity controls and total hide.
        // A second click restores them.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_edit));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.btn_del).getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.layout_control).getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.tv_all).getVisibility());
        click(list.getView(), R.id.btn_del);
        later(300);
        // Delete first shows the del_tips popup. Only tv_sure removes the rows from both the table
        // and the adapter, after which tv_empty shows.
        assertEquals(app().getString(R.string.del_tips), text(Shop.popup().getContentView(), R.id.tv_tips));
        click(Shop.popup().getContentView().findViewById(R.id.tv_sure));
        waitUntil("deleted", () -> Shop.priceRows().isEmpty() && rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_empty).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_edit);
        assertEquals(View.GONE, list.getView().findViewById(R.id.btn_del).getVisibility());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_all).getVisibility());
        // A row without a price, shown in a used row, has no price left over.
        ((PriceListAdapter) rv.getAdapter()).setDatas(Collections.singletonList(unpriced));
        // The recycled row last showed the hat's $59. Price 0 renders as empty text, so no old
        // price is left.
        assertEquals("", text(row(list, 0), R.id.tv_price));

        // No tab is checked over the list, so 首页 shows the home tab again.
        click(main, R.id.rb_home);
        // rb_home hides the list fragment and shows MoBanFragment.
        assertTrue(list.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MoBanFragment").isVisible());
    }

    @Test
    public void priceHistoryReQuotesAnOrderAndShowsItsNote() {
        // TOURIST's history holds a single order, PO202303150001.
        Shop.logIn(Backend.TOURIST);
        PriceActivity history = Robolectric.buildActivity(PriceActivity.class).setup().get();
        RecyclerView rv = history.findViewById(R.id.recycleview);
        waitUntil("history", () -> rv.getAdapter().getItemCount() == 1);
        later(100);
        View card = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("订单号：PO202303150001", text(card, R.id.tv_order_no));
        // The date is shown as yyyy/MM/dd, and only that pattern is checked.
        assertTrue(text(card, R.id.tv_date).matches("\\d{4}/\\d{2}/\\d{2}"));
        // The sums are the card's third child. 3 pieces is one tent plus two poles, and $477.00 =
        // $299 + 2 × $89.
        View sums = ((ViewGroup) card).getChildAt(2);
        assertEquals("共3件", text(sums, R.id.tv_count));
        assertEquals("合计：$477.00", text(sums, R.id.tv_price));
        ViewGroup items = card.findViewById(R.id.layout_product);
        // There is one child per item. The second is the pole: size 1.1, two pieces at $ 89.00.
        assertEquals(2, items.getChildCount());
        assertEquals("登山杖 编号：SN1002 (1.1) x2 $ 89.00", text(items.getChildAt(1), R.id.tv_name) + " "
                + text(items.getChildAt(1), R.id.tv_no) + " " + text(items.getChildAt(1), R.id.tv_size) + " "
                + text(items.getChildAt(1), R.id.tv_count) + " " + text(items.getChildAt(1), R.id.tv_price));

        // Re-quote: each item goes back into the price list with its size and quantity.
        click(card.findViewById(R.id.btn_edit));
        // Waits for two table rows and a toast. The rows are then keyed by productId, so their
        // order in the table does not matter.
        waitUntil("re-quoted", () -> Shop.priceRows().size() == 2 && Shop.toast() != null);
        Map<String, PriceTable> rows = new HashMap<>();
        for (PriceTable t : Shop.priceRows()) rows.put(t.productId, t);
        // size holds the quantity. The tent is 1 at 29900 cents with meter 2. The pole is 2 at
        // 8900 cents with only its 1.1 spec.
        assertEquals(1, rows.get("1").size);
        assertEquals(29900, rows.get("1").price);
        assertEquals("2", rows.get("1").getProductSpecsList().get(0).meter);
        assertEquals(2, rows.get("2").size);
        assertEquals(8900, rows.get("2").price);
        assertEquals(1, rows.get("2").getProductSpecsList().size());
        assertEquals(app().getString(R.string.add_succeed_tips), Shop.toast());

        // The note of the order: head, one row per item, totals; it can be saved as a picture.
        click(card.findViewById(R.id.btn_create_pic));
        Intent i = Shop.started(NoteActivity.class);
        // NoteActivity is built from the intent the click started. Its list holds four holders:
        // head, two items and totals.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, i).setup().get();
        RecyclerView nv = note.findViewById(R.id.recycleview);
        waitUntil("note", () -> nv.getAdapter().getItemCount() == 4);
        later(100);
        // Shop.texts joins the holders' texts with newlines: the user and the order number, then
        // each item's index and name, sn, size, unit price and count.
        assertEquals(Backend.TOURIST + "\nPO202303150001\n1.户外帐篷\nSN1001\n2\n单价：$299\nx1\n2.登山杖\nSN1002\n1.1\n单价：$89\nx2\n",
                Shop.texts(nv));
        // The totals holder is scrolled into view first. Its 3 pieces and $477 match the card.
        nv.scrollToPosition(3);
        later(100);
        assertEquals("商品总数：3（单位：件）\n订单总金额：$477\n", Shop.texts(nv.findViewHolderForAdapterPosition(3).itemView));
        click(note, R.id.btn_create_pic);
        // btn_create_pic writes note_ plus the order number as a PNG in the app's external
        // Pictures folder. A non-zero length shows the file was written.
        File pic = new File(note.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "note_PO202303150001.png");
        assertTrue(pic.length() > 0);

        // An order without items, shown in the same card, has none of the last order's left over.
        OrderInfo bare = new OrderInfo();
        // An order with only an order number and no items replaces the card's data in the same
        // view holder.
        bare.orderSn = "PO202303150002";
        ((PriceHistoryListAdapter) rv.getAdapter()).setDatas(Collections.singletonList(bare));
        later(100);
        // The product layout must be emptied rather than keep the two rows of the previous order.
        assertEquals(0, ((ViewGroup) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.layout_product)).getChildCount());
    }
}
