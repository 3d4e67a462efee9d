/*
 * A Robolectric test of the logged-in tourist's template orders, shown on two screens: the order
 * page in the mine tab of MainActivity and the OrderListActivity screen. Both screens use an
 * EasyRecyclerView, and seededRow pages each one until its footer reports no more items. It then
 * returns the seeded order's row, whose title, number, price and time are checked. The test ends
 * by pulling to refresh and paging again, and expects the same number of rows as before.
 */
package com.evvalio.lvying.commerce;

import static com.evvalio.lvying.commerce.Shop.text;
import static com.evvalio.lvying.commerce.Shop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.OrderListActivity;
import com.evvalio.lvying.view.OrderListFragment;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My template orders (phone/order/mylist): the order page of the mine tab and the order list
 * screen, refreshed and paged until an empty page. The tourist bought 黄山云海 (¥9.90) in the seed.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateOrdersJobTest {

    /** The row of the seeded order, once the list has paged to its end. */
    @SuppressWarnings("unchecked")
    private static View seededRow(EasyRecyclerView list) {
        // seededRow first waits until the adapter reports the "没有更多" footer, then scans the loaded
        // items for the seeded order number.
        RecyclerView rv = list.getRecyclerView();
        RecyclerArrayAdapter<Template> adapter = (RecyclerArrayAdapter<Template>) rv.getAdapter();
        waitUntil("paged to the end", () -> {
            // An empty adapter means the first page has not arrived, so there is no footer to look
            // for.
            if (adapter.getCount() == 0) return false;
            // Scrolling to the last item puts the footer on screen, and the loop repeats this
            // until the footer's text says there is nothing more.
            rv.scrollToPosition(adapter.getItemCount() - 1);
            // getCount counts only data items, so the footer sits at position getCount, one past
            // the last item.
            RecyclerView.ViewHolder footer = rv.findViewHolderForAdapterPosition(adapter.getCount());
            return footer != null && Shop.texts(footer.itemView).contains("没有更多");
        });
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("TO202303200001".equals(adapter.getItem(i).orderNo)) {
                rv.scrollToPosition(i);
                // Scheduler time lets the scroll bind the target row before its holder is fetched.
                Shop.later(50);
                return rv.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // The failure message lists every visible text in the list to show what was loaded
        // instead.
        throw new AssertionError("no seeded order in " + Shop.texts(rv));
    }

    @Test
    public void myTemplateOrdersLoadRefreshAndPage() {
        Backend.start();
        Shop.logIn(Backend.TOURIST);

        // The mine tab's order page loads as the neighbour of the first page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mine tab's fragment is found by its tag, and its order page is a child fragment that
        // appears asynchronously.
        Shop.click(main, R.id.rb_owner);
        Fragment owner = main.getSupportFragmentManager().findFragmentByTag("OwnerFragment");
        waitUntil("order page", () -> owner.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderListFragment));
        Fragment page = owner.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof OrderListFragment).findFirst().get();
        View row = seededRow(page.getView().findViewById(R.id.rv_moban));
        assertEquals("黄山云海", text(row, R.id.tv_order_title));
        assertEquals("订单号：TO202303200001", text(row, R.id.tv_order_no));

        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        EasyRecyclerView list = screen.findViewById(R.id.recycle);
        row = seededRow(list);
        assertEquals("黄山云海", text(row, R.id.tv_order_title));
        // The price text starts with a space before the yuan sign.
        assertEquals(" ¥9.90", text(row, R.id.tv_order_price));
        // The time shows as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(row, R.id.tv_order_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // Pulling down reloads the first page in place of the rows shown.
        int count = ((RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter()).getCount();
        // If the refresh added rows instead of replacing them, the count after paging to the end
        // again would grow.
        list.getPtrRefresh().autoRefresh();
        waitUntil("refreshed", () -> !list.getPtrRefresh().isRefreshing());
        seededRow(list);
        assertEquals(count, ((RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter()).getCount());
    }
}
