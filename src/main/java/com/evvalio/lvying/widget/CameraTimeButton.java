/*
 * A 120 dp round record button that counts a take from zero up to maxMill; taps start, pause,
 * resume or restart the count and report each step through TimerCallback. An ObjectAnimator drives
 * curMill through setMill by the property name "mill", and each change redraws the label and a
 * progress arc. When the count ends, the button shows a retake label and calls onFinish. play() is
 * a separate Rx interval that advances sweepAngle and calls the callback passed to it after a full
 * turn. Callbacks from setCallback are called without a null check, so it must be set before any
 * tap.
 */
package com.evvalio.lvying.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CameraTimeButton extends View {
    private boolean isPause;
    private boolean isFinish;
    /**
     * Finds setMill by the property name "mill", so renaming setMill would stop the animation from
     * updating the count.
     */
    private ObjectAnimator objectAnimator;
    private int maxMill;

    int dp_2, dp_1, dp_16;
    Paint paint;

    /**
     * Meant to fire only when the count reaches maxMill. Every cancel path removes this listener
     * first, because cancel() also delivers onAnimationEnd and would otherwise report a finish on
     * pause or reset.
     */
    private AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isFinish = true;
            invalidate();
            callback.onFinish();
        }
    };
    private int curMill;

    public CameraTimeButton(Context context) {
        super(context);
        init(context);
    }

    public CameraTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        dp_2 = DisplayUtil.dip2px(context, 2f);
        dp_1 = DisplayUtil.dip2px(context, 1);
        dp_16 = DisplayUtil.dip2px(context, 16);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and is always 120 dp square.
        int size = DisplayUtil.dip2px(getContext(), 120);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        //画大圆
        paint.setColor(Color.parseColor("#66ffffff"));
        paint.setStrokeWidth(dp_1);
        paint.setStyle(Paint.Style.STROKE);
        // All circles share the centre (radius, height/2), which is the view centre because the
        // view is square.
        float radius = width / 2;
        canvas.drawCircle(radius, height / 2, radius, paint);

        //画中小圆
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(dp_2);
        float middleRadius = width / 3;
        canvas.drawCircle(radius, height / 2, middleRadius, paint);

        //画小圆
        paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
        float innerRadius = width / 4;
        canvas.drawCircle(radius, height / 2, innerRadius, paint);

        String text;
        paint.setTextSize(dp_16);
        // The label is the takepics string before a start, "重拍" after a finished take, and
        // otherwise the seconds left with one decimal. For example, maxMill 15000 with curMill
        // 3200 gives "11.8s".
        if (curMill == 0) {
            text = getResources().getString(R.string.takepics);
        } else if (curMill == maxMill && isFinish) {
            text = "重拍";
        } else {
            text = String.format("%.1fs", (maxMill - curMill) / 1000f);
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        Rect rect = new Rect((int) (radius - innerRadius), (int) (radius - innerRadius), (int) (radius - innerRadius) + (int) radius, height / 2 + (int) (radius - innerRadius));
        // Vertically centres the text in rect: the baseline sits at the top plus half of the free
        // height, minus fontMetrics.top, which is negative.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawText(text, rect.centerX(), baseline, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        // Progress arc on the middle circle, starting at the three o'clock position and sweeping
        // curMill/maxMill of 360 degrees; halfway through a take gives 180.
        canvas.drawArc(new RectF(radius - middleRadius, radius - middleRadius, radius - middleRadius + width * 2 / 3, radius - middleRadius + width * 2 / 3), 0f, (float) curMill / maxMill * 360, false, paint);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running play() interval so it cannot keep redrawing a detached view.
        if (disposable != null){
            disposable.dispose();
        }
    }

    /**
     * Returns to the untouched start state with a new length. Any running count is cancelled
     * without firing onFinish.
     */
    public void setMaxDuration(int maxMill) {
        this.maxMill = maxMill;
        curMill = 0;
        isFinish = false;
        isPause = false;
        if (objectAnimator != null) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        invalidate();
    }

    /**
     * Animates from the current curMill to maxMill at constant speed over the remaining
     * milliseconds, so a resume at 6000 of 15000 runs 9000 ms more.
     */
    private void startAnimator() {
        if (objectAnimator != null) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        objectAnimator = ObjectAnimator.ofInt(this, "mill", curMill, maxMill);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(maxMill - curMill);
        objectAnimator.addListener(animatorListenerAdapter);
        objectAnimator.start();
    }

    private TimerCallback callback;

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    private long lastClickTime = System.currentTimeMillis();

    /**
     * Only ACTION_DOWN is handled here: zero starts, a count in progress toggles pause and resume,
     * and a finished take restarts from zero. Other events go to View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Taps within 500 ms of the last handled tap are swallowed without changing state; passed
            // on, they would become a click that toggles the recorder behind the timer's back.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return true;
            }
            if (curMill == 0) {
                startAnimator();
                callback.onStart();
            } else if (curMill > 0 && curMill < maxMill) {
                // Resuming builds a new animator from the paused curMill, since the old one was
                // cancelled and dropped on pause.
                if (isPause) {
                    if (objectAnimator != null) {
                        objectAnimator.removeListener(animatorListenerAdapter);
                        objectAnimator.cancel();
                        objectAnimator = null;
                    }
                    isPause = false;
                    callback.onResure();
                    startAnimator();
                } else {
                    if (objectAnimator != null) {
                        objectAnimator.removeListener(animatorListenerAdapter);
                        objectAnimator.cancel();
                        objectAnimator = null;
                    }
                    callback.onPause();
                    isPause = true;
                    invalidate();
                }
            } else if (curMill == maxMill && isFinish) {
                curMill = 0;
                startAnimator();
                callback.onStart();
            }
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called by the animator on each frame with the new count; it has to stay public so
     * ObjectAnimator can find it by name.
     */
    public void setMill(int mill) {
        this.curMill = mill;
        invalidate();
    }

    /**
     * State of play(): disposable holds the latest interval, mill the remaining time it counts
     * down, and sweepAngle its progress in degrees.
     */
    Disposable disposable;
    long mill;
    float sweepAngle = 0;

    /**
     * Ticks every mill/100 ms and adds 3.6 degrees per tick. With mill 5000 it ticks every 50 ms,
     * about 100 ticks bring sweepAngle to 360, and the next tick resets it and calls onFinish. The
     * callback parameter here is used, not the one from setCallback.
     */
    public void play(long mill, final TimerCallback callback) {
        this.mill = mill;
        final long per = mill / 100;
        Observable.interval(per, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    Disposable own;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = own = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (CameraTimeButton.this.mill > 0) {
                            CameraTimeButton.this.mill -= per;
                        } else {
                            CameraTimeButton.this.mill = 0;
                        }
                        if (sweepAngle < 360) {
                            sweepAngle +=3.6f;
                            invalidate();
                        }else {
                            sweepAngle = 0;
                            invalidate();
                            if (callback!=null){
                                callback.onFinish();
                            }
                            // Stops this interval after the finish, using its own handle from
                            // onSubscribe: the field may already hold a later play's.
                            own.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Clears play()'s remaining time and redraws.
     */
    public void setDefault() {
        mill = 0;
        // A run still counting (recording stopped from outside, e.g. the activity paused) goes
        // back to the start state; a user pause or a finished run keeps its state.
        if (objectAnimator != null && objectAnimator.isRunning()) setMaxDuration(maxMill);
        invalidate();
    }

    /**
     * Reports tap-driven transitions and the end of a count; onResure is called when a paused take
     * continues.
     */
    public interface TimerCallback {
        void onStart();

        void onPause();

        void onResure();

        void onFinish();
    }
}
