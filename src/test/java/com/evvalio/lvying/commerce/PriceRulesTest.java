/*
 * Robolectric tests drive the price list fragment, whose rows come from PriceListJobsTest.add
 * before openPriceList shows them. Each test taps the row and footer controls and reads three
 * things: the totals line, the rows stored locally (Shop.priceRows), and the order the server
 * lists afterwards (OrderModel.getOrderList). The first test checks that a row's quantity stops at
 * 0 and 999 and survives a pause and resume. The second checks how a commit of the checked rows
 * turns into one order, and what happens when nothing is checked or a size is unknown.
 */
package com.evvalio.lvying.commerce;

import static com.evvalio.lvying.commerce.PriceListJobsTest.add;
import static com.evvalio.lvying.commerce.PriceListJobsTest.openPriceList;
import static com.evvalio.lvying.commerce.PriceListJobsTest.row;
import static com.evvalio.lvying.commerce.PriceListJobsTest.totals;
import static com.evvalio.lvying.commerce.Shop.click;
import static com.evvalio.lvying.commerce.Shop.later;
import static com.evvalio.lvying.commerce.Shop.text;
import static com.evvalio.lvying.commerce.Shop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderInfo;
import com.evvalio.lvying.bean.OrderItem;
import com.evvalio.lvying.model.OrderModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.OrderListResponse;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.fragment.PriceListFragment;
import com.evvalio.lvying.widget.CountAddSubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** The price list's rules: quantities and totals (in hundredths), and the order it sends. */
@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void quantitiesStayWithin0And999AndTotalsKeepThemAcrossReloads() {
        // The size string reads id:meter:price in hundredths, so one piece at 1250 gives the
        // opening total of $12.50.
        add("1", "SN1001", "户外帐篷", 1, "11:2:1250");
        PriceListFragment list = openPriceList(1);
        assertEquals("合计总金额：$12.50 1/Piece", totals(list));
        View r = row(list, 0);
        // From quantity 1 the first tap reaches 0 and the second is absorbed, so the count and
        // total both rest at zero.
        click(r.findViewById(R.id.iv_sub));
        click(r.findViewById(R.id.iv_sub));
        assertEquals("0", text(r, R.id.tv_count));
        assertEquals("合计总金额：$0 0/Piece", totals(list));

        ((CountAddSubView) r.findViewById(R.id.count_add_sub)).setVal(998);
        click(r.findViewById(R.id.iv_add));
        click(r.findViewById(R.id.iv_add));
        assertEquals("999", text(r, R.id.tv_count));
        assertEquals("合计总金额：$12487.50 999/Piece", totals(list));

        // The quantity is stored, so coming back shows it, and the same totals as after the tap.
        PriceListJobsTest.host.pause().resume();
        // Scheduler time lets the reload triggered by resume read the stored rows back before the
        // checks run.
        later(200);
        assertEquals(999, Shop.priceRows().get(0).size);
        assertEquals("999", text(row(list, 0), R.id.tv_count));
        assertEquals("合计总金额：$12487.50 999/Piece", totals(list));
        // The whole count is highlighted.
        Spanned pieces = (Spanned) ((TextView) ((android.view.ViewGroup) list.getView()).getChildAt(1).findViewById(R.id.tv_size)).getText();
        ForegroundColorSpan span = pieces.getSpans(0, pieces.length(), ForegroundColorSpan.class)[0];
        // The span ends at 3, the length of "999", so every digit of the count is coloured.
        assertEquals(3, pieces.getSpanEnd(span));
    }

    @Test
    public void anOrderSendsEveryCheckedSizeWithItsRowsQuantity() {
        Shop.logIn(Backend.SITE_STAFF);
        add("2", "SN1002", "登山杖", 3, "21:1.1:8900", "22:1.35:9900");
        add("1", "SN1001", "户外帐篷", 1, "11:2:29900");
        PriceListFragment list = openPriceList(2);

        // Nothing checked: nothing is sent and the rows stay.
        click(list.getView(), R.id.cbx_all);
        // The list opens with every row checked, so this tap on check-all clears them all.
        assertEquals("合计总金额：$0 0/Piece", totals(list));
        ShadowToast.reset();
        // A commit with nothing checked shows no toast and leaves both stored rows in place.
        click(list.getView(), R.id.btn_commit_price);
        later(500);
        assertNull(Shop.toast());
        assertEquals(2, Shop.priceRows().size());

        click(list.getView(), R.id.cbx_all);
        // Quantities 3 and 1 give 3 × (8900 + 9900) + 29900 = 86300 hundredths, shown as $863; the
        // piece count is the rows' quantities, 3 + 1 = 4.
        assertEquals("合计总金额：$863 4/Piece", totals(list));
        click(list.getView(), R.id.btn_commit_price);
        // A successful order both toasts and empties the local price list, so the wait needs both.
        waitUntil("ordered", () -> "下单成功".equals(Shop.toast()) && Shop.priceRows().isEmpty());

        // "21_3&22_3&11_1" became one order of three items.
        AtomicReference<BaseResponse<OrderListResponse>> box = new AtomicReference<>();
        // The observer only stores onNext; an error leaves the box empty and the following
        // waitUntil times out.
        new OrderModel().getOrderList(1, new Observer<BaseResponse<OrderListResponse>>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseResponse<OrderListResponse> r) {
                box.set(r);
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
        waitUntil("orders", () -> box.get() != null);
        OrderInfo order = box.get().obj.list.get(0);
        StringBuilder sent = new StringBuilder();
        // Each item is written as meter_quantity in the order the server returns them.
        for (OrderItem i : order.tOrderItems) sent.append(i.meter).append('_').append(i.quantity).append(' ');
        assertEquals("1.1_3 1.35_3 2_1 ", sent.toString());
        // totalNum counts every size times its row's quantity: 3 + 3 + 1 = 7, unlike the footer's
        // 4.
        assertEquals(7, order.totalNum);
        assertEquals(8900 * 3 + 9900 * 3 + 29900, order.totalPrice);

        // A size the server does not know is refused; the row stays in the list.
        add("9", "SN9", "旧货", 1, "99:1:100");
        PriceListJobsTest.host.pause().resume();
        // The wait checks the first row's name, so it passes only once the reload shows the new
        // product.
        waitUntil("reloaded", () -> row(list, 0) != null && "旧货".equals(text(row(list, 0), R.id.tv_name)));
        click(list.getView(), R.id.btn_commit_price);
        waitUntil("refused", () -> "商品规格不存在：99_1".equals(Shop.toast()));
        assertEquals(1, Shop.priceRows().size());
    }
}
