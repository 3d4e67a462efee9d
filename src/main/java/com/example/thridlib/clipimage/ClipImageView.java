/*
 * Keeps one Matrix that maps picture pixels to view pixels, and a frame rectangle fixed in the
 * view. setUp runs lazily from onDraw and getClipRect; it centres the frame and fits the picture
 * to cover it. Changes of size, aspect or picture clear laidOut, so setUp runs again. Drags and
 * pinches edit the matrix, then keepCovered pulls it back so the picture fills the frame.
 * getClipRect maps the frame back through the inverse matrix.
 */
package com.example.thridlib.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture under a fixed crop frame of a given aspect ratio. The picture can be dragged
 * and pinched but always covers the frame; {@link #getClipRect()} is the framed part in the
 * picture's own pixels.
 */
public class ClipImageView extends View {

    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;
    /**
     * Picture-to-view transform; every gesture posts its change onto it.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * False until setUp has run with a non-zero size; any change that moves the frame or the
     * picture clears it.
     */
    private boolean laidOut;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point; keepCovered then undoes any shrink or
                // shift that would expose the frame.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setAspect(int x, int y) {
        // Clamped to 1 so the frame arithmetic never divides by zero.
        aspectX = Math.max(1, x);
        aspectY = Math.max(1, y);
        laidOut = false;
        requestLayout();
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        laidOut = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        laidOut = false;
    }

    /** Centres the frame (90% of the width, or of the height when that is the limit) and fits the picture to cover it. */
    private void setUp() {
        if (laidOut || getWidth() == 0 || getHeight() == 0) return;
        // A 1000x1600 view at 16:9 gives a 900x506.25 frame. A 1000x600 view at 1:1 first tries
        // 900x900, which is taller than 540, so the frame becomes 540x540.
        float fw = getWidth() * 0.9f, fh = fw * aspectY / aspectX;
        if (fh > getHeight() * 0.9f) {
            fh = getHeight() * 0.9f;
            fw = fh * aspectX / aspectY;
        }
        frame.set((getWidth() - fw) / 2f, (getHeight() - fh) / 2f, (getWidth() + fw) / 2f, (getHeight() + fh) / 2f);
        matrix.reset();
        if (bitmap != null) {
            // The larger ratio makes the picture cover the frame in both directions: a 2000x1500
            // picture in a 900x506.25 frame scales by 0.45 to 900x675, then is centred.
            float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                    frame.centerY() - bitmap.getHeight() * scale / 2f);
        }
        laidOut = true;
    }

    /** Scales up and moves the picture as needed so that it covers the frame. */
    private void keepCovered() {
        if (bitmap == null) return;
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        // A value above 1 means the picture is narrower or shorter than the frame; it is scaled
        // about the frame centre and its bounds remapped before shifting.
        float scale = Math.max(frame.width() / r.width(), frame.height() / r.height());
        if (scale > 1f) {
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(r);
        }
        float dx = 0, dy = 0;
        // Once the picture is at least frame-sized, at most one side per axis can show a gap, and
        // this shift closes it.
        if (r.left > frame.left) dx = frame.left - r.left;
        else if (r.right < frame.right) dx = frame.right - r.right;
        if (r.top > frame.top) dy = frame.top - r.top;
        else if (r.bottom < frame.bottom) dy = frame.bottom - r.bottom;
        matrix.postTranslate(dx, dy);
    }

    /** The framed part of the picture, in its pixels; the whole picture before it is laid out. */
    public Rect getClipRect() {
        if (bitmap == null) return new Rect();
        // May be called before the first draw, so the layout is set up here too.
        setUp();
        if (!laidOut) return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF r = new RectF(frame);
        // The inverse matrix takes the frame from view pixels to picture pixels.
        inverse.mapRect(r);
        Rect out = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        // Rounding can overhang the picture, so intersect clips the rectangle; a rectangle with no
        // overlap falls back to the whole picture.
        if (!out.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) out.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setUp();
        canvas.drawColor(Color.BLACK);
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path shade = new Path();
        // The even-odd fill shades the view outside the frame and leaves the frame itself clear.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        // The detector sees every event, so pinches are tracked alongside drags.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves drag, and never during a pinch; lastX and lastY still
                // update on every move, so the drag resumes without a jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Takes the position of a finger that stays down (index 1 when finger 0 lifts), so
                // the next drag continues from it.
                int up = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(up);
                lastY = event.getY(up);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
