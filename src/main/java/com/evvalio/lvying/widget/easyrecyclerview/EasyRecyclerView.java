/*
 * Builds its children in code: an empty-message TextView, then a PtrFrameLayout with the sun
 * header wrapping a RecyclerView with a vertical LinearLayoutManager. An observer on the adapter
 * calls update(), which only hides the empty view once rows exist. Showing it is left to
 * setEmptyViewShowRecyclerView. getScrollableView hands the RecyclerView to HeaderScrollHelper.
 */
package com.evvalio.lvying.widget.easyrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.evvalio.lvying.widget.pulltorefresh.PtrHandler;
import com.evvalio.lvying.widget.pulltorefresh.header.YalantisHeaderView;
import com.lzy.widget.HeaderScrollHelper;

/**
 * A list with pull-to-refresh: a {@link RecyclerView} inside a {@link PtrFrameLayout} (with the
 * sun header), over an empty view. The empty view shows after
 * {@link #setEmptyViewShowRecyclerView(boolean)} and hides by itself once the adapter has rows
 * again; the list stays usable (and pullable) meanwhile.
 */
public class EasyRecyclerView extends FrameLayout implements HeaderScrollHelper.ScrollableContainer {

    private RecyclerView mRecycler;
    private PtrFrameLayout mPtrLayout;
    private TextView mEmptyView;
    private RecyclerView.Adapter<?> mAdapter;

    /**
     * Reacts to full changes, inserts and removals; update() can only hide the empty view.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        super(context);
        initView();
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mEmptyView = new TextView(getContext());
        mEmptyView.setText(R.string.easy_list_empty);
        mEmptyView.setTextColor(Color.GRAY);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(GONE);
        // Added first, so it sits under the refresh layout in drawing order.
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPtrLayout = new PtrFrameLayout(getContext());
        YalantisHeaderView header = new YalantisHeaderView(getContext());
        mPtrLayout.setHeaderView(header);
        // The header is also registered as a UI handler of the layout, besides being its header
        // view.
        mPtrLayout.addPtrUIHandler(header);
        mRecycler = new RecyclerView(getContext());
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Turns off the over-scroll effect at the list ends.
        mRecycler.setOverScrollMode(OVER_SCROLL_NEVER);
        mPtrLayout.setContentView(mRecycler);
        addView(mPtrLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public PtrFrameLayout getPtrRefresh() {
        return mPtrLayout;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    @Override
    public View getScrollableView() {
        return mRecycler;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // Stops the old adapter from driving update() once it is replaced.
        if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        mRecycler.setAdapter(adapter);
        // Checks at once so a new adapter that already has rows hides the empty view.
        update();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setRefreshListener(PtrHandler handler) {
        mPtrLayout.setPtrHandler(handler);
    }

    /**
     * Adds rather than replaces, so each call adds another listener.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecycler.addOnScrollListener(listener);
    }

    /**
     * Ends the pull-to-refresh. A page the adapter asked for and did not get (a failed request)
     * is asked for again the next time the list reaches its end.
     */
    public void refreshComplete() {
        mPtrLayout.refreshComplete();
        // Only a RecyclerArrayAdapter is told the load finished; other adapters only end the pull.
        if (mAdapter instanceof RecyclerArrayAdapter) ((RecyclerArrayAdapter<?>) mAdapter).onLoadFinished();
    }

    /** With true, shows the empty view (until rows arrive) and keeps the list in place. */
    public void setEmptyViewShowRecyclerView(boolean show) {
        // The empty view appears only when there are no rows, and false always hides it; the
        // refresh layout stays visible either way.
        mEmptyView.setVisibility(show && dataCount() == 0 ? VISIBLE : GONE);
        mPtrLayout.setVisibility(VISIBLE);
    }

    private int dataCount() {
        if (mAdapter == null) return 0;
        // A RecyclerArrayAdapter is counted by getCount rather than getItemCount.
        if (mAdapter instanceof RecyclerArrayAdapter) return ((RecyclerArrayAdapter<?>) mAdapter).getCount();
        return mAdapter.getItemCount();
    }

    private void update() {
        if (dataCount() > 0) mEmptyView.setVisibility(GONE);
    }
}
