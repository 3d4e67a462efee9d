/*
 * Shows the user's orders as a paged pull-to-refresh list of Template rows, each drawn by
 * OrderViewHolder. A pull, or the autoRefresh posted at the end of onCreate, asks OrderPresenter
 * for the first page. onListCallback then fills the adapter, and while pages keep arriving it arms
 * a load-more footer that requests the next page. competedView ends both the refresh state and the
 * load-more state.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.presenter.OrderPresenter;
import com.evvalio.lvying.view.adapter.OrderViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.List;

public class OrderListActivity extends BaseActivity implements OrderView {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.recycle)
    EasyRecyclerView recycle;
    /**
     * Assigned inside the setAdapter call, then used by the error listener, onListCallback and
     * competedView.
     */
    RecyclerArrayAdapter<Template> adapter;
    OrderPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_partner);
        ButterKnife.bind(this);
        setCenterTitle("我的订单");
        presenter = new OrderPresenter(this);
        recycle.getRecyclerView().setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle.getRecyclerView().setLayoutManager(layoutManager);
        recycle.setAdapter(adapter = new RecyclerArrayAdapter<Template>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new OrderViewHolder(parent);
            }
        });

        // Both showing and tapping the error footer call resumeMore on the same adapter.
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
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        recycle.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.getMyOrderList(true);
            }
        });
        // Posting defers autoRefresh until after onCreate, when the refresh listener above is
        // already installed, so it fires onRefreshBegin and loads the first page.
        recycle.post(new Runnable() {
            @Override
            public void run() {
                recycle.getPtrRefresh().autoRefresh();
            }
        });
    }

    /**
     * The adapter is cleared before the null check, so a refresh that yields null leaves an empty
     * list. A non-empty page re-arms load-more, whose handler asks for the following page. An
     * empty page, such as zero rows after the last full one, shows the no-more footer and stops
     * loading.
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

    /**
     * After the base handling, this closes the pull-to-refresh header and stops load-more.
     */
    @Override
    public void competedView() {
        super.competedView();
        recycle.refreshComplete();
        adapter.stopMore();
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
