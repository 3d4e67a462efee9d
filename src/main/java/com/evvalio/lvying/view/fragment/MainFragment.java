/*
 * Shows a scrolling list that an adapter fills with ads and news, with pull-to-refresh and loading
 * more at the bottom of the list. initViews binds the views, builds an empty adapter, creates the
 * MainPresenter and starts the first ad and news loads. Refresh and scrolling to the bottom issue
 * further loads. onSucceedAds, onNewsSucceed and onLoadFinish then pass results into the adapter
 * and stop the refresh spinner. The fragment stays registered on the event bus from onCreate to
 * onDestroy, so an event with id 3 can switch the adapter's auth flag.
 */
package com.evvalio.lvying.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.BaseBus;
import com.evvalio.lvying.bean.News;
import com.evvalio.lvying.net.response.AdResponse;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.MainPresenter;
import com.evvalio.lvying.view.adapter.GoodsListAdapter;
import com.evvalio.lvying.widget.VpSwipeRefreshLayout;
import com.google.common.eventbus.Subscribe;

import java.util.List;

public class MainFragment extends BaseFragment {

    @BindView(R.id.rv_goods)
    RecyclerView recyclerView;
    @BindView(R.id.refresh)
    VpSwipeRefreshLayout sw;

    GoodsListAdapter goodsListAdapter;

    MainPresenter presenter;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before initViews has built the adapter, so an event can arrive
        // while goodsListAdapter is still null.
        EventBusCenter.getInstance().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the bus stops delivering
        // events once the fragment is destroyed.
        EventBusCenter.getInstance().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_main;
    }

    @Override
    public void initViews(View parent) {
        ButterKnife.bind(this,parent);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data and is set on the list before the presenter starts
        // loading.
        goodsListAdapter = new GoodsListAdapter(getActivity(),null);
        recyclerView.setAdapter(goodsListAdapter);
        presenter = new MainPresenter(this);
        presenter.loadAdList();
        // Start-up and pull-to-refresh pass true, while the scroll listener passes false.
        presenter.loadNewList(true);
        sw.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){
                presenter.loadAdList();
                presenter.loadNewList(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() -1) {
                    // With 20 items, positions run 0 to 19, so the call fires once the last
                    // visible position reaches 19 and scrolling has stopped. Each later stop at
                    // the bottom requests again.
                    presenter.loadNewList(false);
                }

            }
        });

    }

    public void onSucceedAds(List<AdResponse> response) {
        goodsListAdapter.addAds(response);
    }

    public void onLoadFinish() {
        // Only stops the refresh spinner and leaves the adapter untouched.
        sw.setRefreshing(false);
    }

    public void onNewsSucceed(List<News> result, boolean isAppend) {
        sw.setRefreshing(false);
        if (isAppend){
            goodsListAdapter.addNews(result);
        }else {
            // A replaced list jumps back to the first item.
            goodsListAdapter.setNews(result);
            recyclerView.scrollToPosition(0);
        }

    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Subscribe
    public void onEventMainThread(BaseBus event){
        // Null events and any id other than 3 are ignored.
        if (event != null && event.getId() == 3){
            if (goodsListAdapter != null){
                goodsListAdapter.setAuth(true);
            }
        }
    }
}
