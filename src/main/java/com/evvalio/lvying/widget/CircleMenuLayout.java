/*
 * Keeps itself square and arranges menu items evenly on a circle around one centre view. onMeasure
 * picks the side from the available width and height and gives the items and the centre fixed
 * fractions of it. onLayout then puts the first item at the top, the rest clockwise, and the
 * centre in the middle. setMenuItemIconsAndTexts replaces the items but keeps the centre view,
 * creating the fallback only when none exists yet. Both kinds of tap go to one listener that is
 * read at tap time, so it can be set before or after the items.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu items (icon over text) laid out on a circle around a centre view. A child declared in XML
 * is the centre view; without one a "×" is used. Taps report the item's index, or the centre.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    /**
     * With an 800 px side, each item is 200 px square and the centre is 240 px.
     */
    private static final float ITEM_RATIO = 0.25f;   // item size / layout size
    private static final float CENTER_RATIO = 0.3f;  // centre size / layout size

    /**
     * Only the first XML child becomes the centre; any other XML children are neither measured nor
     * placed.
     */
    private View centerView;
    /**
     * Kept apart from the children so that a rebuild removes the items without touching the centre
     * view.
     */
    private final java.util.List<View> items = new java.util.ArrayList<>();
    private OnMenuItemClickListener listener;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added, so a declared centre is in place before any items
        // are set.
        if (getChildCount() > 0) setCenter(getChildAt(0));
    }

    private void setCenter(View view) {
        centerView = view;
        centerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.itemCenterClick(v);
            }
        });
    }

    public void setMenuItemIconsAndTexts(int[] iconRes, String[] texts) {
        for (View v : items) removeView(v);
        items.clear();
        if (centerView == null) {
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setGravity(Gravity.CENTER);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            close.setTextColor(Color.WHITE);
            addView(close);
            setCenter(close);
        }
        // The longer array sets the count: 3 icons and 2 texts give 3 items, and the last has an
        // icon but no text.
        int count = Math.max(iconRes == null ? 0 : iconRes.length, texts == null ? 0 : texts.length);
        for (int i = 0; i < count; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            if (iconRes != null && i < iconRes.length) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(iconRes[i]);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Zero height with weight 1 lets the icon fill whatever the text below leaves of
                // the item's fixed height.
                item.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
            }
            if (texts != null && i < texts.length) {
                TextView text = new TextView(getContext());
                text.setText(texts[i]);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                item.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            final int pos = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.itemClick(v, pos);
                }
            });
            items.add(item);
            addView(item);
        }
        requestLayout();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // An unspecified side carries no limit, so the other side decides; otherwise the smaller
        // side does.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) size = h;
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = w;
        else size = Math.min(w, h);
        // A side of 0 falls back to the screen width so that the menu still has a size.
        if (size == 0) size = getResources().getDisplayMetrics().widthPixels;
        setMeasuredDimension(size, size);
        int item = MeasureSpec.makeMeasureSpec((int) (size * ITEM_RATIO), MeasureSpec.EXACTLY);
        for (View v : items) v.measure(item, item);
        if (centerView != null) {
            int c = MeasureSpec.makeMeasureSpec((int) (size * CENTER_RATIO), MeasureSpec.EXACTLY);
            centerView.measure(c, c);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getMeasuredWidth();
        float cx = size / 2f, cy = getMeasuredHeight() / 2f;
        // The radius keeps each item inside the square: at 800 px it is 400 - 100 = 300, so an
        // item's outer edge touches the border.
        float radius = size / 2f - size * ITEM_RATIO / 2f;
        int n = items.size();
        for (int i = 0; i < n; i++) {
            View v = items.get(i);
            // first item at the top, then clockwise
            double angle = Math.toRadians(-90 + 360.0 * i / n);
            // Half the item's size is subtracted to centre it on its point: the first of 4 items
            // at 800 px lands at x 300, y 0.
            int x = (int) (cx + radius * Math.cos(angle) - v.getMeasuredWidth() / 2f);
            int y = (int) (cy + radius * Math.sin(angle) - v.getMeasuredHeight() / 2f);
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
        if (centerView != null) {
            int x = (int) (cx - centerView.getMeasuredWidth() / 2f);
            int y = (int) (cy - centerView.getMeasuredHeight() / 2f);
            centerView.layout(x, y, x + centerView.getMeasuredWidth(), y + centerView.getMeasuredHeight());
        }
    }
}
