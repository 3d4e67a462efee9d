/*
 * Draws a filled sky rectangle with a sun, a disc plus eight rays, that rises as the pull percent
 * grows and spins while started. setPercent stores the pull and, when idle, also sets the
 * rotation; draw reads both. start posts run through the drawable's callback, and each run adds
 * DEGREES_PER_FRAME and posts again FRAME_MS later, until stop is called or the parent leaves the
 * window.
 */
package com.evvalio.lvying.widget.pulltorefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

/**
 * "Phoenix" style header: a sun rises over a sky as the header is pulled and spins while the
 * list refreshes.
 */
public class SunRefreshDrawable extends BaseRefreshDrawable implements Runnable {

    /**
     * At 16 ms a frame and 6 degrees a frame, the sun turns about 375 degrees a second.
     */
    private static final int FRAME_MS = 16;
    private static final float DEGREES_PER_FRAME = 6f;

    private final View parent;
    private final int totalDragDistance;
    private final int screenWidth;
    private final Paint skyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float sunRadius;
    private float percent;
    private float rotation;
    private boolean running;

    public SunRefreshDrawable(Context context, View parent, int totalDragDistance, int screenWidth) {
        this.parent = parent;
        // Clamped to at least 1 so sunRadius stays positive; a drag distance of 120 px gives a 24
        // px radius.
        this.totalDragDistance = Math.max(1, totalDragDistance);
        this.screenWidth = screenWidth;
        skyPaint.setColor(Color.rgb(0x9E, 0xD8, 0xF5));
        sunPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        sunPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        sunRadius = this.totalDragDistance / 5f;
    }

    @Override
    public void setPercent(float percent, boolean invalidate) {
        this.percent = percent;
        // While spinning, rotation belongs to run, so a pull update does not reset it; when idle,
        // a half pull (0.5) turns the sun 90 degrees.
        if (!running) rotation = percent * 180f;
        if (invalidate) invalidateSelf();
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        // the picture is the background of the header's image, which moves with the header
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Falls back to the screen width when the bounds have no width yet.
        int width = b.width() > 0 ? b.width() : screenWidth;
        int save = canvas.save();
        canvas.clipRect(b);
        canvas.drawRect(b, skyPaint);
        float p = Math.min(1f, Math.max(0f, percent));
        float cx = b.left + width * 0.3f;
        // With a height of 200 and a radius of 24, p 0 puts the centre 24 px above the bottom, and
        // p 1 puts it 70.4 px below the top.
        float cy = b.top + b.height() - (b.height() - sunRadius) * p * 0.6f - sunRadius;
        canvas.rotate(rotation, cx, cy);
        canvas.drawCircle(cx, cy, sunRadius * 0.6f, sunPaint);
        for (int i = 0; i < 8; i++) {
            canvas.rotate(45, cx, cy);
            canvas.drawLine(cx, cy - sunRadius * 0.8f, cx, cy - sunRadius, sunPaint);
        }
        // Undoes both the clip and the rotation.
        canvas.restoreToCount(save);
    }

    @Override
    public void start() {
        // Keeps a second start from posting a second frame loop.
        if (running) return;
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        rotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) return;
        rotation = (rotation + DEGREES_PER_FRAME) % 360f;
        invalidateSelf();
        // Stops posting once the parent is detached and clears running, so a later start can begin
        // again.
        if (parent.isAttachedToWindow()) scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        else running = false;
    }
}
