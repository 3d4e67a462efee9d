/*
 * Holds the pull distance in a PtrIndicator and drives a status byte through INIT, PREPARE,
 * LOADING, COMPLETE and back to INIT. dispatchTouchEvent turns finger moves into moveTo calls,
 * which shift header and content with offsetTopAndBottom and notify every PtrUIHandler. onRelease,
 * autoRefresh and refreshComplete run animateTo, whose end arrives in onMoveEnded and then
 * tryToReset. onLayout re-applies the stored distance, so the header and content keep their place
 * when the layout is redone in the middle of a pull.
 */
package com.evvalio.lvying.widget.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.evvalio.lvying.widget.pulltorefresh.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container: a header above one content view. Pulling the content down from its
 * top (as the {@link PtrHandler} allows) drags the header in; releasing it beyond the header's
 * height starts a refresh, which calls {@link PtrHandler#onRefreshBegin(PtrFrameLayout)} and keeps
 * the header open until {@link #refreshComplete()}. Header views follow through
 * {@link PtrUIHandler}. Children declared in XML: the first of two is the header, the last is the
 * content.
 */
public class PtrFrameLayout extends ViewGroup {

    /** Asks the list owner for the next page (see RecyclerArrayAdapter.setMore). */
    public interface LoadMoreHandler {
        void loadMore();
    }

    /**
     * INIT is at rest, PREPARE is set once the header leaves 0, LOADING lasts during a refresh,
     * and COMPLETE lasts from refreshComplete until the header is back at 0.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /**
     * Finger travel is divided by this: 17 px of finger movement moves the header 10 px after
     * rounding.
     */
    private static final float RESISTANCE = 1.7f;
    private static final int DURATION_TO_HEADER = 200;
    private static final int DURATION_TO_CLOSE = 300;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private byte mStatus = PTR_STATUS_INIT;

    private boolean mDisableWhenHorizontalMove;
    private final int mTouchSlop;
    /**
     * mDownX and mDownY hold where the gesture, or the last handed-back down, started; mLastY
     * holds the previous move, for the per-event delta.
     */
    private float mDownX, mDownY, mLastY;
    /**
     * Once set, the rest of the gesture goes to the children untouched.
     */
    private boolean mPreventForHorizontal;
    /**
     * True while this layout owns the gesture and moves the header.
     */
    private boolean mDragging;
    /**
     * Records that the children have received ACTION_CANCEL during the current drag.
     */
    private boolean mCancelSent;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // With two or more children, the first is the header and the last is the content; a single
        // child is only the content. Views already set in code are kept, and bringToFront draws
        // the header over the content.
        if (count >= 2 && mHeaderView == null) mHeaderView = getChildAt(0);
        if (count >= 1 && mContent == null) mContent = getChildAt(count - 1);
        if (mHeaderView != null) mHeaderView.bringToFront();
    }

    // ------------------------------------------------------------------ set-up

    public void setHeaderView(View header) {
        // The old header is removed. The new one keeps its own params, or gets full-width,
        // wrap-content ones.
        if (mHeaderView != null && mHeaderView != header) removeView(mHeaderView);
        mHeaderView = header;
        if (header.getParent() != this) {
            LayoutParams lp = header.getLayoutParams();
            if (lp == null) lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(header, lp);
        }
        header.bringToFront();
    }

    /** Sets the view that is pulled down (it is added to this layout). */
    public void setContentView(View content) {
        if (mContent != null && mContent != content) removeView(mContent);
        mContent = content;
        if (content.getParent() != this) {
            // Index 0 keeps the content below the header in drawing order.
            addView(content, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Null and repeated handlers are ignored. The loops below iterate over copies, so a
        // handler can add another handler during a callback.
        if (handler != null && !mUIHandlers.contains(handler)) mUIHandlers.add(handler);
    }

    /** With true, a gesture that starts sideways (a pager inside) never pulls the header. */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    public PtrIndicator getPtrIndicator() {
        return mPtrIndicator;
    }

    public byte getStatus() {
        return mStatus;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    // ------------------------------------------------------------------ refresh

    /** Opens the header and starts a refresh as if the user had pulled; ignored while refreshing. */
    public void autoRefresh() {
        if (mStatus == PTR_STATUS_LOADING) return;
        // When the header is already pulled (PREPARE), onUIRefreshPrepare is not sent a second
        // time.
        if (mStatus != PTR_STATUS_PREPARE) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) h.onUIRefreshPrepare(this);
        }
        startRefresh();
        // If the header has not been measured yet, the target is 0. animateTo then finds nothing
        // to move and tryToReset leaves LOADING alone, so the refresh runs with the header closed.
        animateTo(headerHeight(), DURATION_TO_HEADER);
    }

    /** Ends the running refresh: the header closes and resets. */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) return;
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) h.onUIRefreshComplete(this);
        // While a finger is down, closing waits for ACTION_UP, whose onRelease takes its closing
        // branch because the status is COMPLETE.
        if (mDragging) return; // closes when the finger lifts
        // If the header is already closed, reset happens now; otherwise the end of the closing
        // animation, at 0, resets through onMoveEnded.
        if (mPtrIndicator.getCurrentPosY() == 0) tryToReset();
        else animateTo(0, DURATION_TO_CLOSE);
    }

    private void startRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) h.onUIRefreshBegin(this);
        // UI handlers hear the begin before the PtrHandler, so the header shows loading before the
        // refresh work starts.
        if (mPtrHandler != null) mPtrHandler.onRefreshBegin(this);
    }

    private void tryToReset() {
        // Only COMPLETE or PREPARE return to INIT, and only at 0. LOADING is never reset here, so
        // a refresh keeps running even with the header closed.
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE)
                && mPtrIndicator.getCurrentPosY() == 0) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) h.onUIReset(this);
        }
    }

    private int headerHeight() {
        // The indicator's header height is also refreshed, since the header may have been
        // remeasured.
        int h = mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
        mPtrIndicator.setHeaderHeight(h);
        return h;
    }

    // ------------------------------------------------------------------ moving

    private void animateTo(int target, int duration) {
        // Only one animation runs at a time. Cancelling sets the old listener's flag, so its end
        // does not run onMoveEnded.
        if (mAnimator != null) mAnimator.cancel();
        int from = mPtrIndicator.getCurrentPosY();
        // With no distance to cover, the end handling runs at once and no animator is made.
        if (from == target) {
            onMoveEnded();
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, target);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd; this flag stops a cancelled run from
            // acting at its end.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) onMoveEnded();
            }
        });
        mAnimator.start();
    }

    private void onMoveEnded() {
        if (mPtrIndicator.getCurrentPosY() == 0) {
            tryToReset();
        } else if (mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) {
            // a refresh ended while the header was opening: close it now
            animateTo(0, DURATION_TO_CLOSE);
        }
    }

    private void moveTo(int pos) {
        // A negative position is clamped, so the header never goes above its resting place.
        if (pos < 0) pos = 0;
        int change = pos - mPtrIndicator.getCurrentPosY();
        if (change == 0) return;
        // Leaving 0 from INIT is where a pull becomes PREPARE.
        if (mPtrIndicator.getCurrentPosY() == 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) h.onUIRefreshPrepare(this);
        }
        mPtrIndicator.setCurrentPos(pos);
        // Offsetting moves the views without a layout pass; onLayout later places them from the
        // indicator's position.
        if (mHeaderView != null) mHeaderView.offsetTopAndBottom(change);
        if (mContent != null) mContent.offsetTopAndBottom(change);
        invalidate();
        for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) {
            h.onUIPositionChange(this, mPtrIndicator.isUnderTouch(), mStatus, mPtrIndicator);
        }
        // Back at 0 with no finger down, the layout resets at once; during a drag, the reset waits
        // for the release.
        if (pos == 0 && !mDragging) tryToReset();
    }

    private void onRelease() {
        int pos = mPtrIndicator.getCurrentPosY();
        int header = headerHeight();
        if (mStatus == PTR_STATUS_LOADING) {
            // During a refresh, a header pulled beyond its height springs back to it, and a lower
            // one stays. Example with a header of 150: 220 goes to 150, while 80 stays at 80.
            animateTo(Math.min(pos, header), DURATION_TO_HEADER);
        } else if (mStatus == PTR_STATUS_PREPARE && header > 0 && pos >= header) {
            startRefresh();
            animateTo(header, DURATION_TO_HEADER);
        } else {
            animateTo(0, DURATION_TO_CLOSE);
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Without a header, without content, or when disabled, plain ViewGroup dispatch applies.
        if (!isEnabled() || mContent == null || mHeaderView == null) return super.dispatchTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = mLastY = e.getY();
                mPreventForHorizontal = false;
                mDragging = false;
                mCancelSent = false;
                mPtrIndicator.setUnderTouch(true);
                // A header caught during an animation is stopped where it is, and the finger takes
                // it over as a drag.
                if (mAnimator != null && mAnimator.isRunning() && mPtrIndicator.getCurrentPosY() > 0) {
                    mAnimator.cancel();
                    mDragging = true;
                }
                // ACTION_DOWN always reaches the children and is consumed, so every later event of
                // the gesture comes here to be passed on or kept.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = e.getY();
                float dy = y - mLastY;
                float totalX = Math.abs(e.getX() - mDownX), totalY = Math.abs(y - mDownY);
                // Sideways locking is decided only before a pull starts: a sideways move past the
                // slop that is larger than the vertical move gives the whole gesture to the
                // children.
                if (mDisableWhenHorizontalMove && !mDragging && !mPreventForHorizontal
                        && totalX > mTouchSlop && totalX > totalY) {
                    mPreventForHorizontal = true;
                }
                if (mPreventForHorizontal) {
                    mLastY = y;
                    return super.dispatchTouchEvent(e);
                }
                if (!mDragging) {
                    boolean canPull = mPtrHandler == null
                            || mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
                    // A pull begins only with a downward move past the slop from the down point,
                    // more vertical than sideways, and allowed by the handler. dy is zeroed so the
                    // slop distance does not make the header jump.
                    if (y - mDownY > mTouchSlop && totalY > totalX && canPull) {
                        mDragging = true;
                        dy = 0;
                    } else {
                        mLastY = y;
                        return super.dispatchTouchEvent(e);
                    }
                }
                mLastY = y;
                int pos = mPtrIndicator.getCurrentPosY();
                // Example: with the header at 40, a 17 px move down gives 40 + 10 = 50.
                int next = pos + Math.round(dy / RESISTANCE);
                // When pushed back to or past the top, the header closes, the drag ends, and a
                // made-up ACTION_DOWN lets the content scroll from here. Resetting mDownY means a
                // new pull needs the slop again.
                if (next <= 0 && dy < 0) {
                    // pushed back to the top: hand the gesture to the content again
                    moveTo(0);
                    mDragging = false;
                    mDownY = y;
                    MotionEvent down = MotionEvent.obtain(e);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                    mCancelSent = false;
                    return true;
                }
                moveTo(next);
                // One ACTION_CANCEL per drag makes the children drop their own touch handling;
                // after a hand-back, mCancelSent is false, so the next drag sends it again.
                if (!mCancelSent) {
                    mCancelSent = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPtrIndicator.setUnderTouch(false);
                boolean wasDragging = mDragging;
                mDragging = false;
                // An open header is released with its animation. The event is consumed only if
                // this layout was dragging, since the children already received a cancel then.
                if (mPtrIndicator.getCurrentPosY() > 0) {
                    onRelease();
                    if (wasDragging) return true;
                } else if (mStatus == PTR_STATUS_COMPLETE) {
                    tryToReset();
                }
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    // ------------------------------------------------------------------ layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The header is measured but left out of the layout's own size, which follows only the
            // other children.
            if (child == mHeaderView) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            w = Math.max(w, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            h = Math.max(h, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
        if (mHeaderView != null) mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft(), top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct;
            if (child == mHeaderView) {
                // The header sits its own height above the content top, and both are shifted by
                // the offset. Example with a header of 150 and an offset of 60: the header top is
                // 90 above the top, and the content top is 60 below it.
                ct = top + lp.topMargin + offset - child.getMeasuredHeight();
            } else {
                ct = top + lp.topMargin + offset;
            }
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams are kept, and the generate methods below convert others, since
        // onMeasure and onLayout cast to that type.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation stops when the view leaves the window. The listener's flag keeps
        // onMoveEnded from running afterwards.
        if (mAnimator != null) mAnimator.cancel();
    }
}
