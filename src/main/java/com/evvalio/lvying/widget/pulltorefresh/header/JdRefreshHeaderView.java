/*
 * Draws a pull-to-refresh header that stays idle while the user pulls and animates only while a
 * refresh runs. The frame drives it through the PtrUIHandler callbacks. A refresh begin shows the
 * speed image with a twinkle animation and starts the frame animation on the refresh image. Reset,
 * prepare and complete all share one routine that hides and stops both, so each new pull starts
 * from a still header. Position changes are ignored.
 */
package com.evvalio.lvying.widget.pulltorefresh.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.evvalio.lvying.widget.pulltorefresh.PtrUIHandler;
import com.evvalio.lvying.widget.pulltorefresh.indicator.PtrIndicator;

/**
 * description：仿京东下拉刷新
 */
public class JdRefreshHeaderView extends RelativeLayout implements PtrUIHandler {

    /**
     * Loaded once in initView and reused on every refresh, so each begin restarts the same
     * Animation object.
     */
    private Animation        mTwinkleAnim;
    private AnimationDrawable mAnimDrawable;

    private ImageView ivRefresh;
    private ImageView ivSpeed;

    private int mTriggerOffset;

    public JdRefreshHeaderView(Context context) {
        super(context);
        initView();
    }

    public JdRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JdRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so all three ways of creating the view get the same children.
     * Inflating must come first: the findViewById lookups search the children it adds. The cast
     * needs the background of ivRefresh in the layout to be an animation-list; any other drawable
     * throws ClassCastException here.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.ptr_jd_style_header, this);
        mTriggerOffset = ResourceUtil.getDimenPixel(R.dimen.DIMEN_200_0PX);
        ivRefresh = findViewById(R.id.ivRefresh);
        ivSpeed = findViewById(R.id.ivSpeed);
        mTwinkleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.twinkle);
        mAnimDrawable = (AnimationDrawable) ivRefresh.getBackground();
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
     * The null checks let it run even when a lookup found nothing. Calling it twice is harmless,
     * because clearing, hiding and stopping an idle view change nothing.
     */
    private void reset() {
        if (ivSpeed != null) {
            ivSpeed.clearAnimation();
            ivSpeed.setVisibility(GONE);
        }
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        reset();
    }

    /**
     * The isRunning check keeps a second begin from restarting the frame sequence at its first
     * frame.
     */
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        ivSpeed.setVisibility(VISIBLE);
        ivSpeed.startAnimation(mTwinkleAnim);
        if (!mAnimDrawable.isRunning()) {
            mAnimDrawable.start();
        }


    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        reset();
    }

    /**
     * Pull distance has no effect on this header; it changes only at the state callbacks.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

}
