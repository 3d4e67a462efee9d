// Stand-in for com.gjiazhe.wavesidebar.WaveSideBar (WaveSideBar by gjiazhe, not served here): a
// vertical bar of index letters (none until setIndexItems); touching or dragging over it reports the
// letter under the finger (once per letter change) to the OnSelectIndexItemListener. The letter being
// touched is drawn larger in the accent colour (no wave animation).
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private String[] indexItems = new String[0];
    private OnSelectIndexItemListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float itemHeight;
    private int current = -1;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Text size and colours are fixed here (12sp items, grey text, the touched item in the accent
     * colour at 1.4 times the size). The attrs are only passed on to View, so the bar attributes
     * the library reads from XML change nothing in this stub.
     */
    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        itemHeight = textSize * 1.6f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    public void setIndexItems(String... indexItems) {
        this.indexItems = indexItems == null ? new String[0] : indexItems.clone();
        current = -1;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (textSize * 2.5f) + getPaddingLeft() + getPaddingRight();
        int h = (int) (itemHeight * indexItems.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float top() {
        float content = itemHeight * indexItems.length;
        float avail = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + Math.max(0, (avail - content) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float y = top();
        for (int i = 0; i < indexItems.length; i++) {
            boolean sel = i == current;
            paint.setTextSize(sel ? textSize * 1.4f : textSize);
            paint.setColor(sel ? Color.parseColor("#FF4081") : Color.GRAY);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(indexItems[i], x, baseline, paint);
            y += itemHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int index = (int) ((event.getY() - top()) / itemHeight);
                index = Math.max(0, Math.min(indexItems.length - 1, index));
                if (index != current) {
                    current = index;
                    invalidate();
                    if (listener != null) listener.onSelectIndexItem(indexItems[index]);
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
