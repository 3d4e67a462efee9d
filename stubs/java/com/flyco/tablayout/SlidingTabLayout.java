// Stand-in for com.flyco.tablayout.SlidingTabLayout (FlycoTabLayout by H07000223, not served here), in
// the app's own modified form: a horizontally scrolling strip of text tabs with an indicator line under
// the current one.
// - setViewPager(pager, titles) builds one tab per title. With a pager the strip follows the pager and a
//   tap turns the pager; with a null pager the strip is a standalone selector.
// - A tap on a tab selects it and calls the CallBackFunUtil given to setCallBackFunUtil with the tab's
//   title. setCurrentTab selects without calling it.
// - addHotMapping(title, true) marks the tab with that title as hot (a small red dot after its title).
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvalio.lvying.utils.CallBackFunUtil;

import java.util.HashMap;
import java.util.Map;

public class SlidingTabLayout extends HorizontalScrollView {
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_UNSELECTED = 0xFF999999;
    private static final int COLOR_INDICATOR = 0xFFFF6633;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, Boolean> hotMapping = new HashMap<>();
    private final float density;
    private ViewPager viewPager;
    private String[] titles = new String[0];
    private int currentTab;
    private float currentOffset;
    private CallBackFunUtil<? super String> callBackFunUtil;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentTab = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds a tab for every title (none for null); pager may be null (standalone selector). */
    public void setViewPager(ViewPager pager, String[] titles) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        this.titles = titles == null ? new String[0] : titles.clone();
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        currentOffset = 0;
        currentTab = pager == null ? 0 : Math.max(0, Math.min(pager.getCurrentItem(), this.titles.length - 1));
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int pad = (int) (12 * density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(pad, 0, pad, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabsContainer.addView(tab, lp);
        }
        if (getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            setMinimumHeight((int) (44 * density));
        }
        selectTab(currentTab);
    }

    private void onTabClick(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        selectTab(index);
        if (callBackFunUtil != null) {
            callBackFunUtil.callBackFun(titles[index]);
        }
    }

    /** Selects tab index (and turns the pager to it); the callback is not called. */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= titles.length) return;
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        selectTab(index);
    }

    /** Marks the tab titled title as hot (or not); it may be called before or after setViewPager. */
    public void addHotMapping(String title, boolean isHot) {
        if (title == null) return;
        hotMapping.put(title, isHot);
        invalidate();
    }

    /** Called with the tapped tab's title (a String). */
    public void setCallBackFunUtil(CallBackFunUtil<? super String> callBackFunUtil) {
        this.callBackFunUtil = callBackFunUtil;
    }

    private void selectTab(int index) {
        if (index < 0 || index >= tabsContainer.getChildCount()) return;
        currentTab = index;
        currentOffset = 0;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean sel = i == index;
            tab.setSelected(sel);
            tab.setTextColor(sel ? COLOR_SELECTED : COLOR_UNSELECTED);
            tab.setTypeface(sel ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        final View tab = tabsContainer.getChildAt(index);
        post(new Runnable() {
            @Override
            public void run() {
                int target = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(Math.max(0, target), 0);
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || currentTab >= count) return;
        int height = getHeight();
        // indicator under the current tab, sliding towards the next one while the pager scrolls
        View cur = tabsContainer.getChildAt(currentTab);
        float left = cur.getLeft(), right = cur.getRight();
        if (currentOffset > 0 && currentTab + 1 < count) {
            View next = tabsContainer.getChildAt(currentTab + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        float inset = (right - left) / 4;
        paint.setColor(COLOR_INDICATOR);
        canvas.drawRect(tabsContainer.getLeft() + left + inset, height - 2 * density,
                tabsContainer.getLeft() + right - inset, height, paint);
        // hot dots
        paint.setColor(Color.RED);
        for (int i = 0; i < count; i++) {
            if (!Boolean.TRUE.equals(hotMapping.get(titles[i]))) continue;
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            float textWidth = tab.getPaint().measureText(String.valueOf(tab.getText()));
            float cx = tabsContainer.getLeft() + tab.getLeft() + (tab.getWidth() + textWidth) / 2 + 3 * density;
            float cy = tab.getTop() + tab.getHeight() / 2f - tab.getTextSize() / 2;
            canvas.drawCircle(cx, cy, 3 * density, paint);
        }
    }
}
