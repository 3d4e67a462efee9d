/*
 * Shows a pull-to-refresh list of trends topped by a header row, plus a QR image button. initViews
 * sets up the adapter, whose position 0 uses the header layout, and posts the first refresh.
 * Refresh and load-more ask TrendsPresenter for a page, and showList receives the pages. On each
 * fresh non-empty page it inserts an empty placeholder at the top so the header fills position 0.
 * Tapping a row below the header opens a shareable web page for that trend.
 */
package com.evvalio.lvying.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.TrendsBean;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.TrendsPresenter;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.QrActivity;
import com.evvalio.lvying.view.TrendsView;
import com.evvalio.lvying.view.adapter.TrendsHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.List;

public class TrendsFragment extends BaseFragment implements TrendsView {
    /**
     * Created in initViews and called by the refresh and load-more handlers.
     */
    TrendsPresenter presenter;
    @BindView(R.id.rv_trends)
    EasyRecyclerView rvTrends;
    @BindView(R.id.frg_trends_qr)
    ImageView qrImg;

    /**
     * Raw type; holds TrendsBean items, including the header placeholder.
     */
    RecyclerArrayAdapter adapter;

    public static TrendsFragment newInstance() {
        Bundle args = new Bundle();
        TrendsFragment fragment = new TrendsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_trends;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initViews(View rootView) {
        ButterKnife.bind(this, rootView);

        presenter = new TrendsPresenter(this);

        rvTrends.getPtrRefresh().disableWhenHorizontalMove(true);
        rvTrends.setAdapter(adapter = new RecyclerArrayAdapter<TrendsBean>(getContext()) {

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // Type 0 gets the header layout and any other type the normal item layout.
                if (viewType != 0)
                    return new TrendsHolder(parent, viewType, R.layout.item_trends);
                return new TrendsHolder(parent, viewType, R.layout.item_trends_header);
            }
            @Override
            public int getViewType(int position) {
                // Only position 0 is the header; every later row is type 1.
                return position > 0 ? 1 : 0;
            }

        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rvTrends.getRecyclerView().setLayoutManager(manager);

        // Showing or tapping the error row resumes load-more, so the failed page is asked for
        // again.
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

                // Position 0 is the header placeholder, so taps on it are ignored.
                if (position > 0) {
                    TrendsBean bean=(TrendsBean)adapter.getItem(position);
                    String name=bean.getName();
                    // Turns the curly-quote entities in the name into straight double quotes
                    // before sharing; for example &ldquo;A&rdquo; becomes "A".
                    name=name.replaceAll("&ldquo;","\"");
                    name=name.replaceAll("&rdquo;","\"");
                    // Passes the trend's preview video, main picture and cleaned name along with a
                    // fixed title and description.
                    ContentWebViewActivity.startActivity2Share(getActivity(),bean.getPreviemVideo(), "旅影Tripvi", "\"旅影\"记录您人生最美影迹",bean.getMainPic(), true,name
                    );

                }

            }
        });

        rvTrends.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.getTrendsList(true);
            }
        });
        if(rvTrends!=null) {
            // Posted so the first autoRefresh runs after layout.
            rvTrends.post(new Runnable() {
                @Override
                public void run() {
                    rvTrends.getPtrRefresh().autoRefresh();
                }
            });

        }
    }
    @OnClick(R.id.frg_trends_qr)
    public void onClick(View v){
        // The id check limits the action to the QR image.
        if(v.getId()==R.id.frg_trends_qr){
            startActivity(new Intent(getActivity(), QrActivity.class));
        }
    }





    @Override
    public void competedView() {
        rvTrends.refreshComplete();
    }

    @Override
    public void showList(List<TrendsBean> bean, boolean isFresh) {

        // On a fresh page, an empty result clears the list and shows the empty view with no header
        // row. Otherwise the placeholder goes into the passed list itself at index 0 before
        // adding, so a page of 3 trends becomes 4 rows.
        if (isFresh) {
            if (bean.size() == 0) {
                adapter.clear();
                rvTrends.setEmptyViewShowRecyclerView(true);
            } else {
                bean.add(0, new TrendsBean());
                adapter.clear();
                if (bean.size() >= 1) {
                    adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                        @Override
                        public void loadMore() {

                            presenter.getTrendsList(false);
                        }
                    });
                }
                adapter.setNoMore(R.layout.view_nomore);
            }
        } else {
            // Next pages get no placeholder; an empty one stops load-more.
            if (bean.size() == 0) {
                adapter.stopMore();
            }
        }

        adapter.addAll(bean);
    }

}
