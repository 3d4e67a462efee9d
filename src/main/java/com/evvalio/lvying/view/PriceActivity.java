package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderInfo;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PriceHistoryPresenter;
import com.evvalio.lvying.presenter.ProductPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.adapter.PriceHistoryListAdapter;

import java.util.List;

/**
 * 历史报价: the orders committed from the price list, one card per order, paged at the bottom.
 * "重新报价" puts an order's items back into the price list, "生成图片" opens its note.
 */
public class PriceActivity extends BaseActivity {
    @BindView(R.id.recycleview)
    RecyclerView recyclerView;

    PriceHistoryListAdapter adapter;
    PriceHistoryPresenter presenter;
    ProductPresenter productPresenter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PriceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_price_history);
        ButterKnife.bind(this);
        setCenterTitle(R.string.price_history);
        presenter = new PriceHistoryPresenter(this);
        productPresenter = new ProductPresenter(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PriceHistoryListAdapter(this, productPresenter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The next page is asked for when scrolling settles on the last card.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    presenter.loadPriceHistory();
                }
            }
        });
        presenter.loadPriceHistory();
    }

    /**
     * list may be null (the presenter calls before its own null check).
     */
    public void onSucceed(List<OrderInfo> list, boolean isLoadMore) {
        if (list == null) {
            return;
        }
        if (isLoadMore) {
            adapter.addDatas(list);
        } else {
            adapter.setDatas(list);
        }
    }

    /**
     * Called once per order item put back into the price list.
     */
    public void onSucceedAddToPriceTable() {
        ToastUtils.show(R.string.add_succeed_tips);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        productPresenter.clearObserver();
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
