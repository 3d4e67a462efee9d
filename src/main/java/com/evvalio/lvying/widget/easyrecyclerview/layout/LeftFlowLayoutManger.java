/*
 * onLayoutChildren measures every item once and records a frame per position in content
 * coordinates, together with the total content height. fill then attaches only the items whose
 * frames cross the band starting at scrollY, shifted by the padding. scrollVerticallyBy clamps
 * scrollY to the content and refills, and the three scroll-compute methods report the same values
 * for scrollbars. fill and scrolling read frames, so a layout pass must have built them first.
 */
package com.evvalio.lvying.widget.easyrecyclerview.layout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays fixed-width items left to right, left aligned, and wraps to a new row when the next one
 * does not fit in the width. Scrolls vertically; only the rows on screen are attached.
 */
public class LeftFlowLayoutManger extends RecyclerView.LayoutManager {

    private final int totalWidth;
    private final int itemWidth;
    /**
     * One frame per adapter position, relative to the top-left corner inside the padding, with no
     * scroll applied.
     */
    private final List<Rect> frames = new ArrayList<>();
    private int contentHeight;
    /**
     * Pixels scrolled from the content top, kept within 0 to contentHeight minus the visible
     * height.
     */
    private int scrollY;

    /**
     * @param totalWidth the width (px) to fill when the list has not been measured yet
     * @param itemWidth  the width (px) of an item whose own width is not fixed
     */
    public LeftFlowLayoutManger(int totalWidth, int itemWidth) {
        this.totalWidth = totalWidth;
        this.itemWidth = itemWidth;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Used for items that bring no layout params; an itemWidth of zero or less lets items size
        // themselves.
        return new RecyclerView.LayoutParams(itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Auto-measure lets RecyclerView run a layout pass to size itself, so a wrap_content
        // height takes the total height of the rows.
        return true;
    }

    private int usableWidth() {
        // The width is 0 before the first measure, so totalWidth is used instead.
        int w = getWidth() > 0 ? getWidth() : totalWidth;
        return w - getPaddingLeft() - getPaddingRight();
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Everything goes to scrap first, so every position, attached or not, is fetched and
        // measured the same way.
        detachAndScrapAttachedViews(recycler);
        frames.clear();
        int count = state.getItemCount();
        if (count == 0) {
            contentHeight = 0;
            scrollY = 0;
            return;
        }
        // where every item goes (measured once per layout, without attaching it)
        int width = usableWidth();
        // x is the next left edge in the current row, y is the row's top, and rowHeight is the
        // tallest item so far in that row.
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View v = recycler.getViewForPosition(i);
            measureChildWithMargins(v, 0, 0);
            int w = getDecoratedMeasuredWidth(v), h = getDecoratedMeasuredHeight(v);
            // Example with a width of 300 and items 120 wide: the items land at x 0 and 120, and
            // the third (240 + 120 = 360 > 300) starts the next row at x 0. The x > 0 test keeps
            // an item wider than the row on a row of its own.
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            frames.add(new Rect(x, y, x + w, y + h));
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // The view was fetched only to be measured, so it is recycled for later positions to
            // reuse.
            recycler.recycleView(v);
        }
        contentHeight = y + rowHeight;
        // If the content is shorter than the view, the upper bound is negative and the outer max
        // turns it into 0. The clamp keeps an old scroll position valid after items are removed.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - visibleHeight()));
        fill(recycler, state);
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // An unspecified or zero height means an auto-measure pass, so every item is laid out and
        // the measured height covers all rows.
        boolean all = getHeightMode() == View.MeasureSpec.UNSPECIFIED || getHeight() == 0;
        int top = scrollY, bottom = scrollY + visibleHeight();
        // The item-count bound stops at the current state count in case frames is longer.
        for (int i = 0; i < frames.size() && i < state.getItemCount(); i++) {
            Rect f = frames.get(i);
            // Frames wholly above or below the visible band, edges included, are skipped.
            if (!all && (f.bottom <= top || f.top >= bottom)) continue;
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            // The frame is moved by the padding and up by scrollY into view coordinates.
            int l = getPaddingLeft() + f.left, t = getPaddingTop() + f.top - scrollY;
            layoutDecoratedWithMargins(v, l, t, l + getDecoratedMeasuredWidth(v), t + getDecoratedMeasuredHeight(v));
        }
        // Scrapped views that were not re-added are off screen. They are recycled from a copy,
        // since recycleView removes them from the scrap list.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) recycler.recycleView(holder.itemView);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: content 1000 and visible 400 give a max of 600; scrollY 550 with dy 100 gives a
        // target of 600, so 50 is consumed. Returning 0 tells RecyclerView the scroll reached an
        // end.
        int max = Math.max(0, contentHeight - visibleHeight());
        int target = Math.max(0, Math.min(scrollY + dy, max));
        int consumed = target - scrollY;
        if (consumed == 0) return 0;
        scrollY = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        // A short list reports an extent no larger than its range.
        return Math.min(visibleHeight(), contentHeight);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
