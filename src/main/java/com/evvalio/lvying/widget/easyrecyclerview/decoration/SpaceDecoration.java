/*
 * Computes each item's offsets in getItemOffsets from its span index, span size and row, so that
 * every gap between columns and rows equals space and every column loses the same width. onDraw
 * can then fill those offsets with one colour. The setters only store values that are read on the
 * next decoration pass. They do not invalidate the list, so a change shows only when the items are
 * next laid out or redecorated.
 */
package com.evvalio.lvying.widget.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Equal gaps between the rows and columns of a list, grid or staggered grid (other layout
 * managers get a gap to the right of and below each item). Edge gaps at the sides and above the
 * first row are optional; the footer of a {@link RecyclerArrayAdapter} gets none unless asked.
 * With {@link #setColorRes(int)} the gaps are painted.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels, used for inner gaps and edge gaps alike.
     */
    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;
    /**
     * Applies to adapter positions outside the data rows of a RecyclerArrayAdapter.
     */
    private boolean paddingHeaderFooter = false;
    private int colorRes;
    /**
     * Built lazily in onDraw, because resolving the colour needs a Context; null means it must be
     * rebuilt.
     */
    private Paint paint;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    public void setColorRes(@ColorRes int colorRes) {
        this.colorRes = colorRes;
        // Dropping the paint makes the next onDraw resolve the new colour.
        this.paint = null;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Cleared first, so each early return below leaves the item with no gap.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as those being removed, get no gap.
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter<?> a = (RecyclerArrayAdapter<?>) adapter;
            int headers = a.getHeaderCount();
            // Positions before the headers or past the data rows (the footer) get at most side
            // gaps and a bottom gap, never a top gap.
            if (position < headers || position >= headers + a.getCount()) {
                if (paddingHeaderFooter) outRect.set(paddingEdgeSide ? space : 0, 0, paddingEdgeSide ? space : 0, space);
                return;
            }
            // Shifted to a data index, so the first-row tests below count from the first data
            // item.
            position -= headers;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = 1, spanIndex = 0, spanSize = 1;
        boolean firstRow;
        boolean vertical = true;
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = glm.getSpanCount();
            spanIndex = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
            vertical = glm.getOrientation() == RecyclerView.VERTICAL;
            // The span group index is the row of a vertical grid, so group 0 is the row that may
            // get the leading gap.
            firstRow = glm.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = sglm.getSpanCount();
            // A full-span item, such as the adapter footer, acts as one item covering every span.
            // A span index below zero, not yet assigned, is treated as the first column.
            spanIndex = lp.isFullSpan() ? 0 : Math.max(lp.getSpanIndex(), 0);
            spanSize = lp.isFullSpan() ? spanCount : 1;
            vertical = sglm.getOrientation() == RecyclerView.VERTICAL;
            // Staggered columns are uneven, so only the first spanCount positions count as the
            // first row.
            firstRow = position < spanCount;
        } else if (lm instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
            firstRow = position == 0;
        } else {
            // Other layout managers give no span information, so each item gets a gap to its right
            // and below.
            outRect.set(0, 0, space, space);
            return;
        }
        // across the rows: equal gaps between columns, optionally at both edges
        int a, b;
        if (paddingEdgeSide) {
            // Example with spanCount 3, space 30 and edges on: columns 0, 1 and 2 get (a, b) =
            // (30, 10), (20, 20) and (10, 30). Each neighbouring b + a is 30, and every item loses
            // 40, so the columns stay equal; an item spanning several columns takes the b of its
            // last column.
            a = space - spanIndex * space / spanCount;
            b = (spanIndex + spanSize) * space / spanCount;
        } else {
            // Without edges, with the same numbers: (0, 20), (10, 10) and (20, 0). The inner gaps
            // are still 30, and each item loses 20.
            a = spanIndex * space / spanCount;
            b = space - (spanIndex + spanSize) * space / spanCount;
        }
        // Only the first row gets a leading gap, while every item gets a trailing gap, so the list
        // also ends with one.
        int before = firstRow && paddingStart ? space : 0;
        // In horizontal layouts the axes swap: a and b lie above and below the item, and the
        // leading gap is on its left.
        if (vertical) outRect.set(a, before, b, space);
        else outRect.set(before, a, space, b);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With no colour set, the offsets stay transparent.
        if (colorRes == 0) return;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(ContextCompat.getColor(parent.getContext(), colorRes));
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated bounds include the offsets, so the four rectangles below paint the
            // bands above, below, left and right of the child. The translation is added so the
            // paint follows items that are animating.
            int l = lm.getDecoratedLeft(child), t = lm.getDecoratedTop(child);
            int r = lm.getDecoratedRight(child), b = lm.getDecoratedBottom(child);
            float tx = child.getTranslationX(), ty = child.getTranslationY();
            c.drawRect(l + tx, t + ty, r + tx, child.getTop() + ty, paint);
            c.drawRect(l + tx, child.getBottom() + ty, r + tx, b + ty, paint);
            c.drawRect(l + tx, child.getTop() + ty, child.getLeft() + tx, child.getBottom() + ty, paint);
            c.drawRect(child.getRight() + tx, child.getTop() + ty, r + tx, child.getBottom() + ty, paint);
        }
    }
}
