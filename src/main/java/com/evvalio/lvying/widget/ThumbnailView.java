/*
 * Marks a span over a thumbnail strip with two borders stored as fractions of the view width, so
 * they follow a change of size. onDraw shades outside the span and outlines it. ACTION_DOWN grabs
 * the nearest border within 24 dp. ACTION_MOVE shifts that border, clamped by the min and max
 * interval, and reports both borders in pixels. Up or cancel ends the drag and reports it.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A frame over a strip of video thumbnails with two draggable borders marking a part of the
 * video. The borders stay at least {@link #setMinInterval(int)} and at most
 * {@link #setMaxInterval(int)} px apart; outside the frame the strip is dimmed.
 */
public class ThumbnailView extends View {

    public interface OnScrollBorderListener {
        /** While a border is dragged: the x (px) of the left and right borders. */
        void OnScrollBorder(float left, float right);

        /** A drag ended. */
        void onScrollStateChange();
    }

    /**
     * Which border the current gesture moves, if any.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float borderWidth;
    /**
     * Fractions of the width in 0..1; the setters keep left no greater than right.
     */
    private float leftRatio = 0f, rightRatio = 1f;
    /**
     * Pixel bounds on the span width; a maxInterval of 0 applies no upper limit.
     */
    private int minInterval, maxInterval;
    private int dragging = NONE;
    private float lastX;
    private OnScrollBorderListener listener;

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Border stroke of 3 dp.
        borderWidth = 3 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(borderWidth);
        // Translucent black laid over the strip outside the span.
        shadePaint.setColor(0x99000000);
    }

    public void setLeftRatio(float ratio) {
        leftRatio = Math.max(0f, Math.min(ratio, 1f));
        // Raising left past right pushes right along with it.
        if (rightRatio < leftRatio) rightRatio = leftRatio;
        invalidate();
    }

    public void setRightRatio(float ratio) {
        rightRatio = Math.max(0f, Math.min(ratio, 1f));
        if (leftRatio > rightRatio) leftRatio = rightRatio;
        invalidate();
    }

    public void setMinInterval(int px) {
        minInterval = Math.max(0, px);
    }

    public void setMaxInterval(int px) {
        maxInterval = Math.max(0, px);
        // a frame wider than allowed shrinks from the right
        if (getWidth() > 0 && maxInterval > 0 && getRightInterval() - getLeftInterval() > maxInterval) {
            rightRatio = (getLeftInterval() + maxInterval) / getWidth();
            invalidate();
        }
    }

    public float getLeftInterval() {
        return leftRatio * getWidth();
    }

    public float getRightInterval() {
        return rightRatio * getWidth();
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getLeftInterval(), r = getRightInterval(), h = getHeight();
        canvas.drawRect(0, 0, l, h, shadePaint);
        canvas.drawRect(r, 0, getWidth(), h, shadePaint);
        // The stroke is centred on the rectangle's edge, so insetting by half keeps it inside the
        // span and the view.
        float half = borderWidth / 2f;
        canvas.drawRect(l + half, half, r - half, h - half, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        // With no width yet, no ratios can be converted and the touch is declined.
        if (width == 0) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float l = getLeftInterval(), r = getRightInterval();
                float slop = 24 * getResources().getDisplayMetrics().density;
                float dl = Math.abs(x - l), dr = Math.abs(x - r);
                // On a tie the left border wins. E.g. borders at 100 and 130 and a touch at 120
                // give dl 20 and dr 10, so the right one is dragged.
                if (dl <= slop || dr <= slop) dragging = dl <= dr ? LEFT : RIGHT;
                else dragging = NONE;
                lastX = x;
                if (dragging != NONE && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false for a touch far from both borders lets the touch go elsewhere;
                // this view then gets no further events of that gesture.
                return dragging != NONE;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging == NONE) return false;
                // Movement since the last event, so each move adds only its own delta.
                float dx = x - lastX;
                lastX = x;
                float l = getLeftInterval(), r = getRightInterval();
                if (dragging == LEFT) l = clampLeft(l + dx, r);
                else r = clampRight(r + dx, l);
                // Stored back as fractions so later size changes keep the proportions.
                leftRatio = l / width;
                rightRatio = r / width;
                invalidate();
                if (listener != null) listener.OnScrollBorder(l, r);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == NONE) return false;
                dragging = NONE;
                if (listener != null) listener.onScrollStateChange();
                return true;
        }
        return false;
    }

    private float clampLeft(float l, float r) {
        // The minimum pushes left leftward, then the maximum pulls it rightward, and the final
        // max(0) overrides the minimum near the edge. E.g. r = 300, min 100, max 400: a proposed
        // 250 becomes 200, and -50 becomes 0.
        l = Math.max(0, l);
        if (r - l < minInterval) l = r - minInterval;
        if (maxInterval > 0 && r - l > maxInterval) l = r - maxInterval;
        return Math.max(0, l);
    }

    private float clampRight(float r, float l) {
        // Mirror of clampLeft, bounded by the view width instead of 0.
        r = Math.min(getWidth(), r);
        if (r - l < minInterval) r = l + minInterval;
        if (maxInterval > 0 && r - l > maxInterval) r = l + maxInterval;
        return Math.min(getWidth(), r);
    }
}
