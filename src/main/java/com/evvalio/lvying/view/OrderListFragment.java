/*
 * Fragment version of the order list. initViews binds the views, creates OrderPresenter, and sets
 * up a pull-to-refresh list of Template rows drawn by OrderViewHolder. A posted autoRefresh
 * requests the first page. onListCallback fills the adapter page by page and arms load-more for
 * the next request. Tapping any row calls WxModel.wakeUpApplet with a fixed order path.
 */
package com.evvalio.lvying.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.OrderPresenter;
import com.evvalio.lvying.view.adapter.OrderViewHolder;
import com.evvalio.lvying.view.fragment.BaseFragment;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.List;

public class OrderListFragment extends BaseFragment implements OrderView {
    @BindView(R.id.rv_moban)
    EasyRecyclerView recycle;
    RecyclerArrayAdapter<Template> adapter;
    /**
     * Created in initViews, so getPresenter returns null until the base class has called
     * initViews.
     */
    OrderPresenter presenter;

    /**
     * Arguments are set to an empty Bundle; nothing is read back from them in this class.
     */
    public static OrderListFragment newInstance() {
        Bundle args = new Bundle();
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * The list is cleared before the null check, so a refresh that returns null shows an empty
     * list. A page with rows installs a load-more handler for the next page (refresh false). An
     * empty page shows the no-more footer and stops further loading. The rows are appended in both
     * cases.
     */
    @Override
    public void onListCallback(boolean refresh, List<Template> list) {
        recycle.refreshComplete();
        if (refresh) {
            adapter.clear();
        }
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    presenter.getMyOrderList(false);
                }
            });
        } else {
            adapter.setNoMore(R.layout.view_nomore);
            adapter.stopMore();
        }
        adapter.addAll(list);
    }

    @Override
    public void initViews(View view) {
        // Binding must come before any use of recycle, since every later step dereferences it.
        ButterKnife.bind(this, view);
        presenter = new OrderPresenter(this);
        recycle.getRecyclerView().setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycle.getRecyclerView().setLayoutManager(layoutManager);
        recycle.setAdapter(adapter = new RecyclerArrayAdapter<Template>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new OrderViewHolder(parent);
            }
        });

        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });
        // The tapped position is ignored: every row wakes the same fixed page path.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WxModel.getInstance().wakeUpApplet(getContext(),"/pages/tabBar/order/order");

            }
        });

        recycle.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.getMyOrderList(true);
            }
        });
        // Deferred with post so autoRefresh runs once the view is attached, after the refresh
        // listener is set; it starts the first page request through onRefreshBegin.
        recycle.post(new Runnable() {
            @Override
            public void run() {
                recycle.getPtrRefresh().autoRefresh();
            }
        });

    }

    /**
     * Ends the pull-to-refresh state and halts load-more after the base class's own handling.
     */
    @Override
    public void competedView() {
        super.competedView();
        recycle.refreshComplete();
        adapter.stopMore();
    }

    /**
     * Returns the inner RecyclerView rather than the EasyRecyclerView wrapper.
     */
    @Override
    public View getScrollableView() {
        return recycle.getRecyclerView();
    }
}
