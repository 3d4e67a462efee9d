package com.evvalio.lvying.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.AboutUsActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The list widget as the trends screen (AboutUsActivity, phone/message/list: 5 seeded messages,
 * 20 a page) uses it: the first page comes from the automatic refresh, the "more" footer on
 * screen asks for the next page, an empty page ends paging with the "no more" footer, and
 * pulling the list down reloads the first page instead of appending it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {

    private EasyRecyclerView list;
    private RecyclerArrayAdapter<?> adapter;

    @Before
    public void openTrends() throws Exception {
        Backend.start();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_trends);
        adapter = (RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter();
        // the automatic refresh: page 1 = a header row + the 5 messages, with the "more" footer after them
        waitUntil(() -> adapter.getCount() == 6 && !list.getPtrRefresh().isRefreshing());
    }

    @Test
    public void pagesWhenTheFooterShowsUntilAnEmptyPage() throws Exception {
        assertEquals(7, adapter.getItemCount());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        assertEquals(null, footerText()); // below the screen: page 2 not asked for yet

        // Scrolling to the footer asks for page 2, which is empty: the list ends.
        scrollToEnd();
        assertEquals("正在加载…", footerText());
        waitUntil(() -> "没有更多了".equals(footerText()));
        assertEquals(6, adapter.getCount());

        // Showing the footer again asks for nothing more.
        list.getRecyclerView().scrollToPosition(0);
        idle(300);
        scrollToEnd();
        idle(500);
        assertEquals(6, adapter.getCount());
        assertEquals("没有更多了", footerText());
    }

    /** Scrolls to the footer and lays the list out at once (no looper turn: answers wait). */
    private void scrollToEnd() {
        RecyclerView rv = list.getRecyclerView();
        rv.scrollToPosition(adapter.getItemCount() - 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        PtrFrameLayout ptr = list.getPtrRefresh();
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue(ptr.getPtrIndicator().getCurrentPosY() > ptr.getPtrIndicator().getOffsetToRefresh());
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(ptr.isRefreshing());

        waitUntil(() -> !ptr.isRefreshing());
        idle(1000);
        assertEquals(6, adapter.getCount()); // replaced, not appended
        scrollToEnd();
        assertEquals("正在加载…", footerText()); // paging armed again
        waitUntil(() -> "没有更多了".equals(footerText()));
        assertEquals(0, ptr.getPtrIndicator().getCurrentPosY());
        assertEquals(PtrFrameLayout.PTR_STATUS_INIT, ptr.getStatus());
    }

    private String footerText() {
        RecyclerView rv = list.getRecyclerView();
        if (adapter.getItemCount() <= adapter.getCount()) return null;
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(adapter.getCount());
        if (h == null) return null;
        TextView tv = App.firstText(h.itemView);
        return tv == null ? null : tv.getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: rows " + adapter.getCount() + ", items " + adapter.getItemCount()
                + ", footer " + footerText() + ", refreshing " + list.getPtrRefresh().isRefreshing()
                + ", list " + list.getRecyclerView().getWidth() + "x" + list.getRecyclerView().getHeight()
                + " children " + list.getRecyclerView().getChildCount());
    }
}
