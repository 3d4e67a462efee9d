/*
 * Shows a SunRefreshDrawable as the background of an ImageView and ties it to the header's pull
 * position. Each position change moves the drawable by the change since the last call. It also
 * sets its progress to the current position over the header height. mOldY keeps the last position
 * between calls, so these moves add up to the current position. Refresh begin starts the
 * drawable's animation; reset and complete stop it.
 */
package com.evvalio.lvying.widget.pulltorefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.evvalio.lvying.widget.pulltorefresh.PtrUIHandler;
import com.evvalio.lvying.widget.pulltorefresh.indicator.PtrIndicator;

/**
 * description：Yalantis酷炫头部下拉刷新视图
 */
public class YalantisHeaderView extends RelativeLayout implements PtrUIHandler {

    /**
     * Created once in initView with the header height as its trigger distance and the screen width
     * as its width.
     */
    private BaseRefreshDrawable mDrawable;
    private ImageView ivRefresh;
    private int mTriggerOffset;
    /**
     * Starts at 0, matching a header that has not been pulled, so the first change is measured
     * from the top.
     */
    private int mOldY=0;

    public YalantisHeaderView(Context context) {
        super(context);
        initView();
    }

    public YalantisHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YalantisHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The drawable needs mTriggerOffset, so the dimension must be read before it is built.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.ptr_yalantis_style_header, this);
        mTriggerOffset = ResourceUtil.getDimenPixel(R.dimen.pull_header_height);
        ivRefresh = findViewById(R.id.iv_yalantis_refresh);
        mDrawable = new SunRefreshDrawable(getContext(), this, mTriggerOffset, DisplayUtil.getScreenWidth(getContext()));
        ivRefresh.setBackgroundDrawable(mDrawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        reset();
    }

    /**
     * Stopping only while it runs makes repeated resets harmless.
     */
    private void reset() {
        if (mDrawable.isRunning())
                mDrawable.stop();
    }

    /**
     * Left empty, so the drawable keeps following the pull until a refresh begins.
     */
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        if (mDrawable != null && !mDrawable.isRunning()) {
            mDrawable.start();
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        reset();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // With a 200 px header: a move from 0 to 50 shifts the drawable 50 and sets 0.25; a later
        // 120 shifts it another 70 and sets 0.6. Nothing limits the ratio, so pulling past the
        // header gives values above 1.
        int currentPos = ptrIndicator.getCurrentPosY();
        int change = currentPos - mOldY;
        mDrawable.offsetTopAndBottom(change);
        mDrawable.setPercent((float) currentPos / (float) mTriggerOffset, true);
        mOldY = currentPos;
        Log.i("y",currentPos+"");

    }

}
