package com.evvalio.lvying.widget.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter with paging. The rows come from {@link #OnCreateViewHolder} / {@link #getViewType};
 * after the rows sits one footer that shows, by state, the "more" view (its appearance on screen
 * asks the {@link PtrFrameLayout.LoadMoreHandler} for the next page, once), the "no more" view
 * (after {@link #stopMore()}) or the error view (after {@link #pauseMore()}). The footer spans the
 * full width in grids and staggered grids. Positions given to listeners are data indexes.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    /** View type of the footer; far from the small types the subclasses use (0, 1, ...). */
    static final int TYPE_FOOTER = -0x10F0;

    static final int STATUS_INITIAL = 0;
    static final int STATUS_MORE = 1;
    static final int STATUS_NOMORE = 2;
    static final int STATUS_ERROR = 3;

    protected final List<T> mObjects = new ArrayList<>();
    private final Context mContext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    private int moreRes, noMoreRes, errorRes;
    private PtrFrameLayout.LoadMoreHandler loadMoreHandler;
    private OnErrorListener errorListener;
    private int status = STATUS_INITIAL;
    private boolean loadingMore;
    /** Set when an error view was shown, so that the same showing reports onErrorShow once. */
    private boolean errorReported;
    private RecyclerView recyclerView;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    // ------------------------------------------------------------------ data

    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        boolean hadFooter = hasFooter();
        int start = mObjects.size();
        if (count > 0) mObjects.addAll(collection);
        if (loadMoreHandler != null) {
            if (count > 0) {
                // new rows: page on when the footer comes into view again
                status = STATUS_MORE;
            } else if (status == STATUS_INITIAL || status == STATUS_MORE) {
                // an empty page ends the list
                status = STATUS_NOMORE;
            }
        } else if (noMoreRes != 0 && count == 0 && !mObjects.isEmpty()) {
            status = STATUS_NOMORE;
        }
        loadingMore = false;
        if (count > 0) notifyItemRangeInserted(start, count);
        updateFooter(hadFooter);
    }

    public void clear() {
        boolean hadFooter = hasFooter();
        int size = mObjects.size();
        mObjects.clear();
        status = STATUS_INITIAL;
        loadingMore = false;
        int removed = size + (hadFooter ? 1 : 0);
        if (removed > 0) notifyItemRangeRemoved(0, removed);
    }

    /** The item at a data index, or null outside the list. */
    public T getItem(int position) {
        if (position < 0 || position >= mObjects.size()) return null;
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    // ------------------------------------------------------------------ paging

    /** Arms paging: when the more view comes into view, {@code handler.loadMore()} runs once. */
    public void setMore(@LayoutRes int res, PtrFrameLayout.LoadMoreHandler handler) {
        boolean hadFooter = hasFooter();
        moreRes = res;
        loadMoreHandler = handler;
        if (status == STATUS_INITIAL && !mObjects.isEmpty()) status = STATUS_MORE;
        updateFooter(hadFooter);
    }

    /** The view shown once paging stopped. */
    public void setNoMore(@LayoutRes int res) {
        boolean hadFooter = hasFooter();
        noMoreRes = res;
        updateFooter(hadFooter);
    }

    /** The view shown after {@link #pauseMore()}; the listener hears when it shows and is tapped. */
    public void setError(@LayoutRes int res, OnErrorListener listener) {
        boolean hadFooter = hasFooter();
        errorRes = res;
        errorListener = listener;
        updateFooter(hadFooter);
    }

    /** No further pages: the footer shows the no-more view until new rows arrive. */
    public void stopMore() {
        boolean hadFooter = hasFooter();
        status = STATUS_NOMORE;
        loadingMore = false;
        updateFooter(hadFooter);
    }

    /** Loading a page failed: the footer shows the error view. */
    public void pauseMore() {
        boolean hadFooter = hasFooter();
        status = STATUS_ERROR;
        errorReported = false;
        loadingMore = false;
        updateFooter(hadFooter);
    }

    /** Back to paging: the more view shows again and asks for the page when it is on screen. */
    public void resumeMore() {
        boolean hadFooter = hasFooter();
        status = loadMoreHandler != null ? STATUS_MORE : STATUS_INITIAL;
        loadingMore = false;
        updateFooter(hadFooter);
    }

    /**
     * Called when a refresh or load ended without handing rows to this adapter (a failed page):
     * the page is asked for again the next time the more view comes into view.
     */
    public void onLoadFinished() {
        loadingMore = false;
    }

    private int footerRes() {
        if (mObjects.isEmpty()) return 0;
        switch (status) {
            case STATUS_MORE:
                return moreRes;
            case STATUS_NOMORE:
                return noMoreRes;
            case STATUS_ERROR:
                return errorRes;
            default:
                return 0;
        }
    }

    private boolean hasFooter() {
        return footerRes() != 0;
    }

    public int getFooterCount() {
        return hasFooter() ? 1 : 0;
    }

    public int getHeaderCount() {
        return 0;
    }

    private void updateFooter(boolean hadFooter) {
        boolean has = hasFooter();
        int pos = mObjects.size();
        if (hadFooter && has) notifyItemChanged(pos);
        else if (hadFooter) notifyItemRemoved(pos);
        else if (has) notifyItemInserted(pos);
    }

    // ------------------------------------------------------------------ clicks

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    // ------------------------------------------------------------------ grid support

    /** Span lookup for a GridLayoutManager: one cell per row item, the whole row for the footer. */
    public GridLayoutManager.SpanSizeLookup obtainGridSpanSizeLookUp(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position >= mObjects.size() ? maxCount : 1;
            }
        };
    }

    // ------------------------------------------------------------------ RecyclerView.Adapter

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** Row type of the item at a data index; 0 by default. */
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + getFooterCount();
    }

    @Override
    public final int getItemViewType(int position) {
        if (position >= mObjects.size()) return TYPE_FOOTER;
        return getViewType(position);
    }

    @NonNull
    @Override
    public final BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(box);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mItemClickListener != null && pos != RecyclerView.NO_POSITION && pos < mObjects.size())
                    mItemClickListener.onItemClick(pos);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                return mItemLongClickListener != null && pos != RecyclerView.NO_POSITION
                        && pos < mObjects.size() && mItemLongClickListener.onItemLongClick(pos);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        holder.setData(getItem(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) this.recyclerView = null;
    }

    /** Asks for the next page, outside the layout pass that showed the more view. */
    private void requestMore() {
        if (loadingMore || loadMoreHandler == null) return;
        loadingMore = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_MORE && loadMoreHandler != null) loadMoreHandler.loadMore();
                else loadingMore = false;
            }
        });
    }

    private static class FooterHolder extends BaseViewHolder<Object> {
        final FrameLayout box;
        int shownRes;

        FooterHolder(FrameLayout box) {
            super(box);
            this.box = box;
        }
    }

    private void bindFooter(FooterHolder holder) {
        final FrameLayout box = holder.box;
        // full width in staggered grids; GridLayoutManager uses obtainGridSpanSizeLookUp
        RecyclerView.LayoutManager lm = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            ViewGroup.LayoutParams lp = box.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams slp;
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            } else {
                slp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                box.setLayoutParams(slp);
            }
            slp.setFullSpan(true);
        }
        int res = footerRes();
        if (res != holder.shownRes) {
            box.removeAllViews();
            if (res != 0) LayoutInflater.from(box.getContext()).inflate(res, box, true);
            holder.shownRes = res;
        }
        box.setOnClickListener(null);
        box.setClickable(false);
        if (status == STATUS_ERROR) {
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorListener != null) errorListener.onErrorClick();
                    else resumeMore();
                }
            });
        }
        // bound while on screen (a state change): acts now; otherwise when it is attached
        if (box.getParent() != null) onFooterShown();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FooterHolder) onFooterShown();
    }

    /** The footer is in the list on screen: ask for the next page, or report the error view. */
    private void onFooterShown() {
        if (status == STATUS_MORE) {
            requestMore();
        } else if (status == STATUS_ERROR && !errorReported) {
            errorReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == STATUS_ERROR && errorListener != null) errorListener.onErrorShow();
                }
            });
        }
    }
}
