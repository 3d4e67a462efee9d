/*
 * Draws a vertical wheel of strings around the index in selected, shifted by the drag distance in
 * moveOffset. Touch moves add to moveOffset, and turn() turns each half row passed into one step
 * of selected. On release, settle() animates whatever is left back to zero, and the listener fires
 * only if selected differs from its value at ACTION_DOWN. setData and setSelected reset the
 * offset, so the wheel redraws at rest.
 */
package com.evvalio.lvying.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of strings; the one in the middle is selected. Dragging turns the wheel, and
 * on release the new choice is reported to the {@link onSelectListener}. With
 * {@link #setIsLoop(boolean)} the wheel wraps around.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text, int index);
    }

    /**
     * Five rows fit in the measured height; onDraw also draws one more row beyond each edge so
     * rows sliding in during a drag are visible.
     */
    private static final int VISIBLE_ROWS = 2; // drawn above and below the middle

    private final List<String> data = new ArrayList<>();
    /**
     * Index into data, kept within 0..size-1 by setData, setSelected and step.
     */
    private int selected;
    /**
     * Pixels the wheel is dragged from rest. A positive value moves rows down, bringing earlier
     * items toward the middle, which is why turn() steps by -1 for it.
     */
    private float moveOffset;
    private boolean canScroll = true;
    private boolean loop = true;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize, minTextSize, rowHeight;
    private float lastY;
    /**
     * Compared with selected on release to decide whether a change is reported.
     */
    private int selectedAtDown;
    private ValueAnimator snap;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a scale of 1 these give 20 px and 14 px, so rowHeight is 14 * 2.8 = 39.2 px.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        rowHeight = minTextSize * 2.8f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) data.addAll(list);
        // A selection still in range is kept; otherwise it moves to the last item, and an empty
        // list resets it to 0.
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        moveOffset = 0;
        invalidate();
    }

    /** Puts the item at {@code index} in the middle (without reporting it). */
    public void setSelected(int index) {
        if (data.isEmpty()) return;
        // An index of -1, as from a failed indexOf, ends up at 0.
        selected = Math.max(0, Math.min(index, data.size() - 1));
        moveOffset = 0;
        invalidate();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setIsLoop(boolean isLoop) {
        this.loop = isLoop;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height for five rows, e.g. 39.2 * 5 = 196 px; resolveSize still honours an exact or
        // at-most size from the parent.
        int h = (int) (rowHeight * (VISIBLE_ROWS * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = -VISIBLE_ROWS - 1; i <= VISIBLE_ROWS + 1; i++) {
            int index = selected + i;
            if (loop) {
                // a short list is drawn once around the middle, not repeated
                int n = data.size();
                // Limits i so each item is drawn at most once: with n = 4 the range is -2..1, with
                // n = 3 it is -1..1, and from n = 7 nothing in -3..3 is skipped.
                if (i > (n - 1) / 2 || -i > n - 1 - (n - 1) / 2) continue;
                // Double modulo wraps negatives too: with n = 5, index -1 becomes 4.
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= data.size()) continue;
            float y = cy + i * rowHeight + moveOffset;
            // 0 at the centre, reaching 1 three rows away and staying there.
            float distance = Math.min(1f, Math.abs(y - cy) / (rowHeight * (VISIBLE_ROWS + 1)));
            // Text shrinks linearly from the large size at the centre to the small one at distance
            // 1; half way gives the size of 17 sp.
            float size = maxTextSize - (maxTextSize - minTextSize) * distance;
            paint.setTextSize(size);
            // Alpha falls from 255 at the centre to 51 at distance 1.
            int alpha = (int) (255 * (1f - distance * 0.8f));
            // Only a row within a tenth of the range (0.3 rows) of the centre gets the dark
            // colour.
            paint.setColor(distance < 0.1f ? Color.argb(alpha, 0x33, 0x33, 0x33) : Color.argb(alpha, 0x99, 0x99, 0x99));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so this offset puts the text's vertical centre on y.
            canvas.drawText(data.get(index), cx, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off or fewer than two items, the default View handling applies and no
        // drag starts.
        if (!canScroll || data.size() < 2) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running snap would otherwise keep overwriting moveOffset during the new drag.
                if (snap != null) snap.cancel();
                lastY = event.getY();
                selectedAtDown = selected;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                turn();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // turn() runs first so the offset is within half a row before settle() animates it
                // to zero.
                turn();
                settle();
                if (selected != selectedAtDown && listener != null) listener.onSelect(data.get(selected), selected);
                return true;
        }
        return true;
    }

    /** Moves the selection as the drag passes whole rows; stops at the ends unless looping. */
    private void turn() {
        // Half a row passed means one step. E.g. with rowHeight 39.2 and offset 25, selected moves
        // back by one and the offset becomes -14.2.
        while (moveOffset > rowHeight / 2f && canMove(-1)) {
            selected = step(-1);
            moveOffset -= rowHeight;
        }
        while (moveOffset < -rowHeight / 2f && canMove(1)) {
            selected = step(1);
            moveOffset += rowHeight;
        }
        // At a non-looping end, the overshoot is capped at half a row in that direction.
        if (!canMove(-1) && moveOffset > 0) moveOffset = Math.min(moveOffset, rowHeight / 2f);
        if (!canMove(1) && moveOffset < 0) moveOffset = Math.max(moveOffset, -rowHeight / 2f);
    }

    private boolean canMove(int direction) {
        if (loop) return true;
        int next = selected + direction;
        return next >= 0 && next < data.size();
    }

    private int step(int direction) {
        // Wraps around the list; when not looping, canMove has already kept the result in range.
        return ((selected + direction) % data.size() + data.size()) % data.size();
    }

    private void settle() {
        // Starts from the leftover offset, at most half a row after turn(), and animates it to 0
        // over 150 ms.
        snap = ValueAnimator.ofFloat(moveOffset, 0f);
        snap.setDuration(150);
        snap.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snap.start();
    }
}
