/*
 * Draws a pill-shaped on/off toggle on a software layer and animates it one frame at a time.
 * onSizeChanged works out all the geometry and the track path from the view size. onDraw then
 * paints the coloured track, an inner grey track that shrinks or grows, and a shadowed knob, with
 * the knob's position from calcBTranslate and its stretch from calcBPath. Two counters, sAnim for
 * the track and bAnim for the knob, start at 1 and fall by 0.1 per frame, and the view redraws
 * until both are 0. A tap moves to a middle state and, when a listener is set, reports it and
 * settles on the matching end state, while toggleSwitch sets an end state after a 300 ms delay.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvalio.lvying.R;

public class SwitchView extends View {

    /**
     * States run 1 to 4 from off to on, with the pressed middle states between; calcBTranslate
     * switches on state minus lastState, so these values must keep this order and spacing.
     */
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_OFF2 = 2;
    public static final int STATE_SWITCH_ON2 = 3;
    public static final int STATE_SWITCH_ON = 4;

    private float sTop, sLeft, sBottom, sRight, sCenterX, sCenterY;// 底座动画参数
    private float sWidth, sHeight, sScale; // 底座，空心圆，灰圆形参数
    private float bTop, bLeft, bBottom, bRight;// 带圆角矩形底座，中心性质相同，灰矩形，底座提升效果
    // 按钮相关的参数
    private float bStrokeWidth, bWidth, bRadius, bOffset; // 画笔宽度，底座宽度，底座内嵌高度，底座增长
    private float shadowHeight; // 底座阴影上移高度
    // 开关的4个点坐标
    private float bOnLeftX, bOffLeftX, bOn2LeftX, bOff2LeftX; // 开的左边状态
    private float sAnim, bAnim; // 动画

    private int mWidth, mHeight;// 自定义控件的宽高
    private final Paint paint = new Paint();
    private RadialGradient shadowGradient; // 阴影渲染
    private final Path sPath = new Path(); // 底座宽和左边圆移动
    private final Path bPath = new Path(); // 按钮，底座圆角处理

    private final RectF bRectF = new RectF();

    private int state = STATE_SWITCH_OFF; // 目标状态
    private int lastState = STATE_SWITCH_OFF; // 上次状态
    private int onColor  = 0xFFFFD801; // 打开颜色
    private int unColor = 0xFF515151; // 关闭颜色


    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn(int id);
        void toggleToOff(int id);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = (getResources().getColor(R.color.colorPrimary));
        unColor = (getResources().getColor(R.color.Color_EFEFEF));

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 0.65 of the width the parent offers, whatever the height spec says; a
        // 200 px width gives a 130 px height.
        int height = (int) (width * 0.65f);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        sTop = 0;
        sLeft = 0;
        sRight = w;
        // The track takes the top 91% of the height and the strip below holds the knob's shadow;
        // for h = 130, sBottom = 118.3 and shadowHeight = 11.7.
        sBottom = h * 0.91f;
        sWidth = w - sLeft;
        sHeight = sBottom - sTop;
        sCenterX = (w + sLeft) / 2f;
        sCenterY = (sBottom + sTop) / 2f;
        shadowHeight = h - sBottom;

        bTop = sTop;
        bLeft = sLeft;
        bBottom = sBottom;
        // The knob is a square as wide as the track is high, so its right edge equals sBottom.
        bRight = sBottom;
        bWidth = sBottom - sTop;

        // For sBottom = 118.3, bHeight = 59.15, bRadius = 56.19, bStrokeWidth = 5.915 and bOffset
        // = 11.24, which is how far the knob stretches when pressed.
        float bHeight = (sBottom - sTop) / 2f;
        bRadius = bHeight * 0.95f;
        bStrokeWidth = (bHeight - bRadius) * 2;
        bOffset = bRadius * 0.2f;

        // When fully on, the knob's right edge meets the track's right end (200 - 118.3 = 81.7 for
        // a 200 px view); the pressed-on position sits bOffset further left, and both off
        // positions are 0.
        bOnLeftX = sWidth - bWidth;
        bOn2LeftX = bOnLeftX - bOffset;
        bOffLeftX = 0;
        bOff2LeftX = 0;

        // Largest scale of the inner grey track, leaving a rim as thick as the stroke: 1 - 5.915 /
        // 118.3 = 0.95.
        sScale = 1 - bStrokeWidth / sHeight;
        RectF leftCircle = new RectF(sLeft, sTop, sBottom, sBottom);
        // Two half-circle arcs joined by close() make the rounded outline of the track, in place
        // of the outline of the previous size.
        sPath.reset();
        sPath.arcTo(leftCircle, 90, 180);

        leftCircle.left = sRight - sBottom;
        leftCircle.right = sRight;
        sPath.arcTo(leftCircle, 270, 180);
        sPath.close();

        bRectF.left = bLeft;
        bRectF.right = bRight;
        // Only top and bottom are fixed here; calcBPath rewrites left and right on every frame, so
        // it depends on this method having run first.
        bRectF.top = bTop + bStrokeWidth / 2f;
        bRectF.bottom = bBottom - bStrokeWidth / 2f;

        // The gradient is centred on the knob in its own untranslated coordinates and fades from
        // opaque black to transparent at the knob's half-width.
        shadowGradient = new RadialGradient(bWidth / 2f, bWidth / 2f, bWidth / 2f, 0xff000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    /**
     * The knob outline is a fixed left half-circle joined to a right half-circle pushed right by
     * translate * bOffset, so translate 0 gives a circle and 1 gives a pill stretched by bOffset.
     */
    private void calcBPath(float translate) {
        bPath.reset();

        bRectF.left = bLeft + bStrokeWidth / 2f;
        bRectF.right = bRight - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 90, 180);

        bRectF.left = bLeft + translate * bOffset + bStrokeWidth / 2f;
        bRectF.right = bRight + translate * bOffset - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 270, 180);
        bPath.close();
    }

    /**
     * Interpolates the knob's x between the positions of lastState and state, with value being
     * bAnim as it falls from 1 to 0, so 1 gives the start and 0 the target. For OFF to ON
     * (difference 3) with bOnLeftX 81.7, value 1 gives 0, 0.5 gives 40.85 and 0 gives 81.7. A
     * difference with no matching case yields 0.
     */
    private float calcBTranslate(float value) {
        float translate = 0;
        int differ = state - lastState;
        switch (differ) {
            case -3:
                translate = bOffLeftX + (bOnLeftX - bOffLeftX) * value;
                break;
            case -2:
                if (state == STATE_SWITCH_OFF) {
                    translate = bOffLeftX + (bOn2LeftX - bOffLeftX) * value;
                } else if (state == STATE_SWITCH_OFF2) {
                    translate = bOff2LeftX + (bOnLeftX - bOff2LeftX) * value;
                }
                break;
            case -1:
                if (state == STATE_SWITCH_ON2) {
                    translate = bOn2LeftX + (bOnLeftX - bOn2LeftX) * value;
                } else if (state == STATE_SWITCH_OFF) {
                    translate = bOffLeftX + (bOff2LeftX - bOffLeftX) * value;
                }
                break;
            case 1:
                if (state == STATE_SWITCH_OFF2) {
                    translate = bOff2LeftX - (bOff2LeftX - bOffLeftX) * value;
                } else if (state == STATE_SWITCH_ON) {
                    translate = bOnLeftX - (bOnLeftX - bOn2LeftX) * value;
                }
                break;
            case 2:
                if (state == STATE_SWITCH_ON) {
                    translate = bOnLeftX - (bOnLeftX - bOff2LeftX) * value;
                } else if (state == STATE_SWITCH_ON) {
                    translate = bOn2LeftX - (bOn2LeftX - bOffLeftX) * value;
                }
                break;
            case 3:
                translate = bOnLeftX - (bOnLeftX - bOffLeftX) * value;
                break;
        }
        return translate - bOffLeftX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            paint.setAntiAlias(true);
            boolean isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;
            // 底座暗色调
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(isOn ? onColor : unColor);
            canvas.drawPath(sPath, paint);
            // 左边缩放
            sAnim = sAnim - 0.1f > 0 ? sAnim - 0.1f : 0;
            bAnim = bAnim - 0.1f > 0 ? bAnim - 0.1f : 0;
            // Turning on, the grey track scales from sScale down to 0 as sAnim falls, uncovering
            // the on colour; turning off, it grows back from 0. sdx moves the scaling centre
            // toward the knob's on position while the grey track is small.
            float sa = isOn ? sAnim : (1 - sAnim);
            float s = sScale * sa;
            float sdx = (bOnLeftX + bRadius - sCenterX) * (isOn ? (1 - sAnim) : sAnim);

            canvas.save();
            canvas.scale(s, s, sCenterX + sdx, sCenterY);
            paint.setColor(unColor);
            canvas.drawPath(sPath, paint);
            canvas.restore();
            // 按钮提升处理
            canvas.save();
            // The knob layer is shifted to its current x and down by shadowHeight, so the first
            // fill lands below the knob as its shadow.
            canvas.translate(calcBTranslate(bAnim), shadowHeight);

            boolean isMiddle = state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2;

            // In middle states the stretch grows from 0 to 1 as bAnim falls, so a press stretches
            // the knob; in end states it shrinks from 1 back to 0.
            calcBPath(isMiddle ? 1 - bAnim : bAnim);

            // 阴影
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x333333);
            paint.setShader(shadowGradient);
            canvas.drawPath(bPath, paint);
            paint.setShader(null);
            // 灰白内缩
            canvas.translate(0, -shadowHeight);
            canvas.scale(0.98f, 0.98f, bWidth / 2f, bWidth / 2f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffDFDFDF);
            canvas.drawPath(bPath, paint);
            // 按钮描边
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(bStrokeWidth * 0.5f);
            paint.setColor(isOn ? onColor : unColor);
            canvas.drawPath(bPath, paint);

            canvas.restore();
            paint.reset();

            // Each frame requests the next until both counters reach 0, which drives the animation
            // with no timer.
            if (sAnim > 0 || bAnim > 0) {
                invalidate();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are handled only at rest in an end state with at least one counter at 0; any other
        // event goes to the default View handling.
        if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) && sAnim * bAnim == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on down is what makes the view receive the later up event.
                    return true;
                case MotionEvent.ACTION_UP:
                    lastState = state;
                    if (state == STATE_SWITCH_OFF) {
                        refreshState(STATE_SWITCH_OFF2);
                    } else if (state == STATE_SWITCH_ON) {
                        refreshState(STATE_SWITCH_ON2);
                    }
                    bAnim = 1f;
                    invalidate();
                    // With a listener, the middle state is reported as a toggle in the new
                    // direction and at once replaced by the matching end state, so the knob
                    // animates from the middle state; with no listener the view stays in the
                    // middle state.
                    if(listener != null){
                        if(state == STATE_SWITCH_OFF2){
                            listener.toggleToOn(getId());
                            setState(true);
                        }else if(state == STATE_SWITCH_ON2){
                            listener.toggleToOff(getId());
                            setState(false);
                        }
                    }

                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each change records the previous state for calcBTranslate; postInvalidate allows calls from
     * any thread.
     */
    private void refreshState(int state) {
        this.lastState = this.state;
        this.state = state;

        postInvalidate();
    }

    public int getState() {
        return state;
    }

    public boolean isOn() {
        return state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;
    }

    /**
     * Neither counter is restarted here; with both at 0 the knob is drawn straight at the target.
     */
    public void setState(boolean askOn) {
        refreshState(askOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    public void toggleSwitch(boolean askOn) {
        final int wich = askOn ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSwitch(wich);
            }
        },300);
    }

    private synchronized void toggleSwitch(int askState) {
        if (askState == STATE_SWITCH_ON || askState == STATE_SWITCH_OFF) {
            // sAnim restarts only when the request is on the other side from lastState, so the
            // track reveal runs only on a real change, while the knob animation always restarts.
            if (askState == STATE_SWITCH_ON && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2)) {
                sAnim = 1f;
            } else if (askState == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)) {
                sAnim = 1f;
            }
            bAnim = 1f;
            refreshState(askState);
        }
    }

    public int getOnColor() {
        return onColor;
    }

    public void setOnColor(int color) {
        onColor = color;
    }

    public int getUnColor() {
        return unColor;
    }

    public void setUnColor(int color) {
        unColor = color;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // A null listener is rejected with IllegalArgumentException, so once set, the listener
        // can't be cleared through this method.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        this.listener = listener;
    }

}
