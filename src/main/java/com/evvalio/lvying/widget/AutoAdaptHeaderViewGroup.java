package com.evvalio.lvying.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvalio.lvying.utils.DisplayUtil;

/**
 * Title bar for screens drawn under a transparent status bar (see BaseActivity): with
 * {@link #setAddBarHeight(boolean)} true it grows by the status bar's height and keeps its
 * content below the bar.
 */
public class AutoAdaptHeaderViewGroup extends RelativeLayout {

    private boolean addBarHeight;
    private int barHeight;

    public AutoAdaptHeaderViewGroup(Context context) {
        super(context);
    }

    public AutoAdaptHeaderViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptHeaderViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAddBarHeight(boolean add) {
        if (add == addBarHeight) return;
        addBarHeight = add;
        int old = barHeight;
        barHeight = add ? DisplayUtil.getStatusBarHeight(getContext()) : 0;
        setPadding(getPaddingLeft(), getPaddingTop() - old + barHeight, getPaddingRight(), getPaddingBottom());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (barHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec) + barHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
