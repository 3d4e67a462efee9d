/*
 * Draws a 40 dp high pill-shaped progress bar: a light grey track, a primary-colour fill up to the
 * current percentage, and a centred label. setProgress stores the percentage and label mode, then
 * redraws. The fill width is also rederived in onMeasure, since it depends on the measured width.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;

public class ProgressButton extends View {
    int dp_40, dp_16;
    /**
     * Pixels per percent: the measured width divided by 100 with integer truncation. It is 0 until
     * the first measure, so progress set earlier draws no fill until then.
     */
    int per;
    int right = 0;
    int pro = 0;
    Paint paint;
    /**
     * Label mode: 2 selects the upload strings, and any other value selects the default ones.
     */
    int type = 1;

    public ProgressButton(Context context) {
        super(context);
        init(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        dp_40 = DisplayUtil.dip2px(context, 40);
        dp_16 = DisplayUtil.dip2px(context, 16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        per = width / 100;
        right = pro * per;
        setMeasuredDimension(width, dp_40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            RectF rectF = new RectF(0, 0, width, height);
            paint.setColor(Color.parseColor("#ededed"));
            canvas.drawRoundRect(rectF, dp_40, dp_40, paint);
            canvas.save();
            paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
            // Drawing the same rounded rectangle clipped to the fill width keeps the rounded left
            // end while the right edge is a straight cut. For a width of 1000, per is 10 and 50
            // percent fills 500 px.
            canvas.clipRect(new Rect(0, 0, right, height));
            canvas.drawRoundRect(rectF, dp_40, dp_40, paint);
            canvas.restore();
            int grey = pro;
            // The label grey rises with progress: 20 or below uses 25, and above that it scales to
            // 0 to 255, so 60 gives 153.
            if (grey <= 20) {
                grey = 25;
            } else {
                grey = grey * 255 / 100;
            }
            paint.setColor(Color.argb(255, grey, grey, grey));
            paint.setTextSize(dp_16);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            float baseLineY = rectF.top + (rectF.bottom - rectF.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;//基线中间点的y轴计算公式
            paint.setTextAlign(Paint.Align.CENTER);
            String text = getResources().getString(R.string.progress_btn, pro) + "%";
            if (type == 2) {
                text = getResources().getString(R.string.progress_upload_btn, pro) + "%";
            }
            // At 100 or more the percentage label gives way to a completion string, chosen by the
            // same mode.
            if (pro >= 100) {
                text = getResources().getString(R.string.progress_send);
                if (type == 2) {
                    text = getResources().getString(R.string.progress_succeed);
                }
            }
            canvas.drawText(text, rectF.centerX(), baseLineY, paint);
        } catch (Exception e) {
        }
    }

    public void setProgress(int pro, int type) {
        this.pro = pro;
        this.type = type;
        right = pro * per;
        invalidate();
    }

    public int getProgress() {
        return pro;
    }

}
