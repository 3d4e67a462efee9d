// Stand-in for com.lzy.widget.HeaderViewPager (HeaderViewPager by jeasonlzy, not served here): a
// vertical LinearLayout whose first child is a header. Dragging up first scrolls the header away and
// then scrolls the current ScrollableContainer's view; dragging down first scrolls that view back to its
// top and then brings the header back. Children after the header get the layout's full height, so once
// the header is gone they fill it. Flings move the header too. Horizontal drags (pagers) are left alone.
package com.lzy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class HeaderViewPager extends LinearLayout {
    private final HeaderScrollHelper helper = new HeaderScrollHelper();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling, maxFling;
    private VelocityTracker velocityTracker;
    private int maxY;
    private float downX, downY, lastY;
    private boolean verticalDrag, decided;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    /** The page whose view scrolls below the header (decides when the header may come back). */
    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        helper.setCurrentScrollableContainer(container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 1 ? getChildAt(0) : null;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (header == null || header.getVisibility() == GONE || mode == MeasureSpec.UNSPECIFIED) {
            maxY = 0;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // maxY is the header's whole height plus its margins, so the header always scrolls fully
        // away. The library's top offset, which keeps part of the header on screen, is not read in
        // this stub.
        maxY = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getRawX(), y = ev.getRawY();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = lastY = y;
                decided = verticalDrag = false;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!decided) {
                    float dx = Math.abs(x - downX), dyAbs = Math.abs(y - downY);
                    if (dx > touchSlop || dyAbs > touchSlop) {
                        decided = true;
                        verticalDrag = dyAbs > dx;
                    }
                }
                float dy = lastY - y; // > 0: finger moves up
                lastY = y;
                if (verticalDrag && maxY > 0) {
                    int sy = getScrollY();
                    if (dy > 0 && sy < maxY) {
                        scrollTo(0, (int) Math.min(maxY, sy + dy));
                    } else if (dy < 0 && sy > 0 && helper.isTop()) {
                        scrollTo(0, (int) Math.max(0, sy + dy));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && verticalDrag && maxY > 0) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vy = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFling && (vy > 0 ? getScrollY() < maxY : helper.isTop() && getScrollY() > 0)) {
                        scroller.fling(0, getScrollY(), 0, vy, 0, 0, 0, maxY);
                        postInvalidateOnAnimation();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, Math.max(0, Math.min(maxY, scroller.getCurrY())));
            if (!scroller.isFinished()) postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(maxY, y)));
    }
}
