/*
 * Draws a single line of white text inside a padded box. When selected, the box gets a border, a
 * delete handle at the top-left and a scale handle at the bottom-right. The view sizes itself from
 * the text bounds at the current text size. A touch that starts and ends on the delete handle is
 * reported to the listener. A drag that starts on the scale handle resizes the text by the ratio
 * of successive distances from the view's centre, then recentres the view by editing its
 * TextEditLayout.LayoutParams and requesting layout.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.LogUtils2;

public class EditTextVIew extends View {

    private float textSize;

    private int dp_10;
    private int dp_15;
    private int dp_14;
    private int dp_50;
    private int dp_1;
    private boolean isSelected;
    String text;
    int width;
    int height;

    /**
     * Distance from the centre at the previous event of a scale drag; reset to 1 when the drag
     * ends.
     */
    float oldMove = 1;
    /**
     * Gesture in progress: 0 none, 1 delete press, 2 scale drag.
     */
    int type = 0;
    Paint paint = new Paint();
    Bitmap del;
    Bitmap scale;
    Rect rectDel;
    Rect rectScale;
    Rect dstDel;
    Rect dstScale;
    Rect targetRect;
    OnClickEditTextListener listener;

    public EditTextVIew(Context context) {
        super(context);
        init(context);
    }

    public EditTextVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        dp_10 = DisplayUtil.dip2px(context, 10);
        dp_15 = DisplayUtil.dip2px(context, 15);
        dp_1 = DisplayUtil.dip2px(context, 1);
        dp_14 = DisplayUtil.dip2px(context, 14);
        dp_50 = DisplayUtil.dip2px(context, 50);
        del = BitmapFactory.decodeResource(context.getResources(), R.mipmap.iv_text_del);
        scale = BitmapFactory.decodeResource(context.getResources(), R.mipmap.iv_scale);
        rectDel = new Rect(0, 0, del.getWidth(), del.getHeight());
        rectScale = new Rect(0, 0, scale.getWidth(), scale.getHeight());
        dstDel = new Rect(0, 0, dp_10 * 2, dp_10 * 2);
        textSize = dp_14;
    }


    /**
     * Text must be set before the first measure, since its bounds are read here. Width is the text
     * width plus 10 dp on each side for the box inset and 15 dp on each side for inner padding;
     * height adds 10 dp four times.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        width = rect.width() + dp_10 * 2 + dp_15 * 2;
        height = rect.height() + dp_10 * 4;
        rate = width / height;
        setMeasuredDimension(width, height);
    }

    int rate;

    int centerX;
    int centerY;

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        targetRect = new Rect(dp_10, dp_10, width - dp_10, height - dp_10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp_1);
        if (isSelected) {
            canvas.drawRect(targetRect, paint);
        }
        // Centres the text vertically in targetRect. With top 30, bottom 90, font top -40 and font
        // bottom 10, this gives 30 + (60 - 50) / 2 + 40 = 75, so the glyphs span 35 to 85.
        int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, targetRect.centerX(), baseline, paint);
        if (isSelected) {
            canvas.drawBitmap(del, rectDel, dstDel, paint);
        }
        // The scale handle is the 20 dp square at the bottom-right corner, recomputed on each draw
        // because width and height change with the text size.
        dstScale = new Rect(width - dp_10 * 2, height - dp_10 * 2, width, height);
        if (isSelected) {
            canvas.drawBitmap(scale, rectScale, dstScale, paint);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public interface OnClickEditTextListener {
        void onClickDel(View view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit tests use view-local coordinates. dstScale exists only after the first draw.
                if (dstDel.contains((int) event.getX(), (int) event.getY())) {
                    type = 1;
                    return true;
                } else if (dstScale.contains((int) event.getX(), (int) event.getY())) {
                    type = 2;
                    Rect rect = new Rect();
                    getDrawingRect(rect);
                    // The centre on the screen, where the raw coordinates x and y are taken.
                    centerX = rect.centerX() + (int) (x - event.getX());
                    centerY = rect.centerY() + (int) (y - event.getY());
                    // The starting distance becomes the baseline for the first move's ratio.
                    oldMove = distance(x, y, centerX, centerY);
                    LogUtils2.i("==========>oldMove=" + oldMove);
                    return true;
                }
                // Returning false on a down event outside both handles declines the rest of that
                // gesture, so its later events never reach this view.
                type = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (type == 2) {
                    float move = distance(x, y, centerX, centerY);
                    LogUtils2.i("==========>move=" + move);
                    // Ratios of successive distances multiply, so the overall size change follows
                    // the total change in distance: moving from 100 px to 110 px from the centre
                    // scales by 1.1.
                    float scale = move / oldMove;
                    LogUtils2.i("==========>scale=" + scale);
                    updateText(scale);
                    oldMove = move;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (type == 1) {
                    // The delete fires only when the release is still inside the handle and a
                    // listener is set.
                    if (dstDel.contains((int) event.getX(), (int) event.getY())) {
                        if (listener != null) {
                            listener.onClickDel(this);
                            type = 0;
                            return true;
                        }
                    }
                    type = 0;
                } else if (type == 2) {
                    oldMove = 1;
                    type = 0;
                    return true;
                }
                break;
        }
        return false;
    }


    private void updateText(float scale) {
        textSize = textSize * scale;
        // Text size is clamped to the dp_14 to dp_50 range: 60 px times 1.5 gives 90 px, which is
        // kept unless it exceeds dp_50.
        if (textSize < dp_14) {
            textSize = dp_14;
        } else if (textSize > dp_50) {
            textSize = dp_50;
        }
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        width = rect.width() + dp_10 * 2 + dp_15 * 2;
        height = rect.height() + dp_10 * 4;
        TextEditLayout.LayoutParams param = (TextEditLayout.LayoutParams) getLayoutParams();
        // Shifting left and top by half the size change keeps the centre fixed; growing from 200
        // to 240 px wide moves left by -20.
        param.left += (param.width - width) / 2;
        param.top += (param.height - height) / 2;
        param.width = width;
        param.height = height;
        LogUtils2.i("scale=" + scale + "-----textsize=" + textSize);
        LogUtils2.i("-------->left="+param.left+"---top="+param.top+"----width="+param.width+"------height="+param.height);
        invalidate();
        requestLayout();
    }

    private float distance(float rawX, float rawY, float centerX, float centerY) {
        return (float) Math.sqrt(Math.pow((rawX - centerX), 2) + Math.pow((rawY - centerY), 2));
    }

    public void setListener(OnClickEditTextListener listener) {
        this.listener = listener;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Only stores the value; the paint picks it up when onMeasure next runs, since no layout or
     * redraw is requested here.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }


    public int getParentX() {
        if (getLayoutParams() == null){
            return  0;
        }else{
            // Left edge of the text inside the parent: the layout left plus the same 10 dp inset
            // and 15 dp padding that onMeasure adds. Returns 0 before layout params exist.
            return ((TextEditLayout.LayoutParams) getLayoutParams()).left + dp_15 + dp_10;
        }
    }

    public int getParentY() {
        if (getLayoutParams() == null){
            return  0;
        }else{
            // Adds the 10 dp inset and the 10 dp of vertical padding that sit above the text.
            return ((TextEditLayout.LayoutParams) getLayoutParams()).top + dp_10 * 2;
        }
    }


}
