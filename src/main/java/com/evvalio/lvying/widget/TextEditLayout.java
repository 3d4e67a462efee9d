/*
 * Lays out a full-size base view under freely placed overlay children that the user can drag, and
 * shows or hides text children by playback time. onMeasure centres each overlay whose LayoutParams
 * has no positive size and stores that size, and onLayout places every overlay at its stored left
 * and top. Touch handling shares lastX, lastY, isIn and dragIndex: down picks the overlay under
 * the finger, move shifts it by the pointer delta within clamps, and up ends the drag.
 * setTimeDuration starts a runnable that rechecks visibility every 350 ms until the total time is
 * reached, and detaching cancels it.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvalio.lvying.bean.SampleText;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.LogUtils2;

/**
 * Child 0 is the base and always fills the layout. Every other child sits at the pixel left/top in
 * its LayoutParams and can be dragged. The casts require every child to carry this class's
 * LayoutParams, which children declared in XML or added with other params are given.
 */
public class TextEditLayout extends ViewGroup {
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
        /**
         * Overlay position in pixels relative to this layout, written by onMeasure when it first
         * centres the overlay and by dragging.
         */
        public int left;
        public int top;
        public float scale = 1.0f; // 缩放比例
    }

    /**
     * Pixel sizes of 10 and 15 dp, used as how far a dragged overlay may pass the edges.
     */
    int dp_10;
    int dp_15;

    public TextEditLayout(Context context) {
        super(context);
        init(context);
    }

    public TextEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dp_10 = DisplayUtil.dip2px(context, 10);
        dp_15 = DisplayUtil.dip2px(context, 15);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count > 0) {
            View baseView = getChildAt(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            measureChild(baseView, widthMeasureSpec, heightMeasureSpec);
            // Uses the base's declared height when it is positive; MATCH_PARENT and WRAP_CONTENT
            // are negative and fall back to the height spec's size.
            int controlHeight = baseView.getLayoutParams().height;
            if (controlHeight <= 0) {
                controlHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            this.setMeasuredDimension(width, controlHeight);

            for (int i = 1; i < count; i++) {
                View ch = getChildAt(i);
                LayoutParams lp = (LayoutParams) ch.getLayoutParams();
                measureChild(ch, widthMeasureSpec, heightMeasureSpec);
                int w = ch.getMeasuredWidth();
                int h = ch.getMeasuredHeight();
                // 未指定位置的子控件居中
                if (lp.width <= 0 || lp.height <= 0) {
                    lp.left = Math.max(0, (width - w) / 2);
                    lp.top = Math.max(0, (controlHeight - h) / 2);
                    lp.width = w;
                    lp.height = h;
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count > 0) {
            View baseView = getChildAt(0);
            // The base always fills the measured area; overlays use their stored LayoutParams
            // size, not their latest measured size.
            baseView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            for (int i = 1; i < count; i++) {
                View ch = getChildAt(i);
                LayoutParams lp = (LayoutParams) ch.getLayoutParams();
                ch.layout(lp.left,lp.top,lp.left + lp.width, lp.top + lp.height);
                LogUtils2.i("--------->left="+lp.left+",top="+lp.top+",width="+lp.width+",height="+lp.height);
            }
        }
    }

    float lastX;
    float lastY;
    boolean isIn = false;
    int dragIndex = -1;

    OnSelectedTextListner listner;

    public interface OnSelectedTextListner {
        void onSelected(int index,View child);
        void onUnSelected();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Current time in seconds is the start offset plus the time since setTimeDuration;
            // with curDuration 2 and 700 ms elapsed, x is 2.7. Reposting stops once x reaches
            // totalDuration.
            float x = (System.currentTimeMillis()-startMs) / 1000f + curDuration;

            setShowChildByDuration(x,totalDuration);
            if (x < totalDuration) {
                postDelayed(runnable,350);
            }
        }
    };
    private float curDuration;
    private float totalDuration;

    private long startMs;

    private boolean touchEnable = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is enabled, every event is consumed so the layout gets all of a gesture's
        // moves and its up; lastX and lastY update after each event, so move deltas are per event.
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkChildView(x,y);
                break;
            case MotionEvent.ACTION_MOVE:
                updateRect(x-lastX,y-lastY);
                break;
            case MotionEvent.ACTION_UP:
                isIn = false;
                dragIndex = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void updateRect(float dx, float dy) {
        // Only overlays move, since index 0 is the base and -1 means nothing is held. An overlay
        // may pass the left and right edges by dp_10 + dp_15 and the top and bottom edges by 2 *
        // dp_10; where dp_10 is 30 px and dp_15 is 45 px, left may range from -75 to the layout
        // width minus the overlay width plus 75.
        if (dragIndex > 0) {
            View child = getChildAt(dragIndex);
            LogUtils2.i("------>dx="+dx+",dy="+dy);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            float left = lp.left + dx;
            if (left < -dp_10 - dp_15) {
                left = -dp_10 - dp_15;
            } else if (left > getMeasuredWidth() - lp.width + dp_10 + dp_15) {
                left = getMeasuredWidth() - lp.width + dp_10 + dp_15;
            }
            float top = lp.top + dy;
            if (top < -dp_10*2) {
                top = -dp_10*2;
            } else if (top > getMeasuredHeight() - lp.height + dp_10*2) {
                top = getMeasuredHeight() - lp.height + dp_10*2;
            }
            lp.left = (int) left;
            lp.top = (int) top;
            requestLayout();
        }
    }

    private void checkChildView(float x, float y) {
        int count = getChildCount();
        View ch = null;
        // Hit testing uses the stored LayoutParams rectangles from index 1 upward, so where
        // overlays overlap the lowest index wins, the one the default drawing order paints
        // beneath. The listener is told on every down, hit or not.
        for (int i = 1;i < count;i++) {
            ch = getChildAt(i);
            LayoutParams lp = (LayoutParams) ch.getLayoutParams();
            Rect rect = new Rect(lp.left,lp.top,lp.left+lp.width,lp.top+lp.height);
            isIn = rect.contains((int)x,(int)y);
            if (isIn) {
                dragIndex = i;
                break;
            }
        }
        if (listner != null) {
            if (isIn) {
                listner.onSelected(dragIndex,ch);
            } else {
                listner.onUnSelected();
            }
        }
    }

    public void setListner(OnSelectedTextListner listner) {
        this.listner = listner;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the visibility runnable so it doesn't keep reposting after the view leaves the
        // window.
        removeCallbacks(runnable);
    }

    public void setTimeDuration(float curDuration,float totalDuration) {
        this.startMs = System.currentTimeMillis();
        this.curDuration = curDuration;
        this.totalDuration = totalDuration;
        setShowChildByDuration(curDuration,totalDuration);
        // Cancelling any pending run first keeps a single chain of 350 ms checks when this is
        // called again.
        removeCallbacks(runnable);
        postDelayed(runnable,350);
    }

    public void setShowChildByDuration(float currentSecond,float totalSecond) {
        for (int i = 0;i < getChildCount();i++) {
            View view = getChildAt(i);
            if (view instanceof EditTextVIew) {
                SampleText st = (SampleText) view.getTag();
                if (st != null) {
                    // Only EditTextVIew children with a SampleText tag change; the range includes
                    // both ends, and INVISIBLE keeps the child's layout space.
                    if (currentSecond >= st.startTime && currentSecond <= st.endTIme) {
                        view.setVisibility(VISIBLE);
                    } else {
                        view.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }

    public void setAllChildVisible(boolean visible) {
        for (int i = 0;i < getChildCount();i++) {
            View view = getChildAt(i);
            if (view instanceof EditTextVIew) {
                view.setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        }
    }

    public void setChildSelectByIndex(int index) {
        for (int i = 0;i < getChildCount();i++) {
            View view = getChildAt(i);
            // The loop includes the base at index 0, so passing 0 selects the base and -1 clears
            // every child.
            view.setSelected(index == i);
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }
}
