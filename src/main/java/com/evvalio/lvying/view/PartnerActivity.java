/*
 * Lists partner templates with pull-to-refresh and paging through
 * PartnerPresenter.queryPartnerTempList. A posted autoRefresh loads the first page. onListCallback
 * clears or appends rows and arms a load-more handler for the next page. Tapping a row opens
 * PartSellListActivity for that Template's sales, and competedView ends both refresh and
 * load-more.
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
import com.evvalio.lvying.presenter.PartnerPresenter;
import com.evvalio.lvying.view.adapter.PartnerViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.List;

public class PartnerActivity extends BaseActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PartnerActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.recycle)
    EasyRecyclerView recycle;
    /**
     * Created inside setAdapter; read again by the item click, the callbacks and competedView.
     */
    RecyclerArrayAdapter<Template> adapter;
    PartnerPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_partner);
        ButterKnife.bind(this);
        setCenterTitle("合作伙伴");
        presenter = new PartnerPresenter(this);
        recycle.getRecyclerView().setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle.getRecyclerView().setLayoutManager(layoutManager);
        recycle.setAdapter(adapter = new RecyclerArrayAdapter<Template>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new PartnerViewHolder(parent);
            }
        });

        // Both error callbacks call resumeMore on the adapter.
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
        // Passes the Template at the tapped position, which PartSellListActivity reads back as its
        // "temp" extra.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PartSellListActivity.startActivity(PartnerActivity.this, adapter.getItem(position));
            }
        });

        recycle.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.queryPartnerTempList(true);
            }
        });
        // Posted so the automatic refresh fires after onCreate, once the refresh listener above is
        // registered.
        recycle.post(new Runnable() {
            @Override
            public void run() {
                recycle.getPtrRefresh().autoRefresh();
            }
        });
    }

    /**
     * The list is cleared before the null check, so a null result on refresh leaves no rows. Any
     * non-empty page re-arms load-more for the following page. An empty page, for example the one
     * after the last partner, shows the no-more footer and stops loading. Rows are appended in
     * every non-null case.
     */
    public void onListCallback(boolean isRefresh, List<Template> list) {
        recycle.refreshComplete();
        if (isRefresh) {
            adapter.clear();
        }
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    presenter.queryPartnerTempList(false);
                }
            });
        } else {
            adapter.setNoMore(R.layout.view_nomore);
            adapter.stopMore();
        }
        adapter.addAll(list);
    }

    /**
     * Besides the base handling, this closes the pull header and halts load-more.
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
