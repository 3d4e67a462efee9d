/*
 * Shows a pull-to-refresh, paged list of TrendsBean items, with a header row at position 0 and
 * content rows after it. Pulling down, or the auto-refresh posted at start, asks TrendsPresenter
 * for the first page, and reaching the list end asks for the next one. The presenter answers
 * through showList and competedView. showList and the click listener share the adapter and both
 * rely on position 0 holding a blank header bean.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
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
import com.evvalio.lvying.view.adapter.TrendsHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.List;

public class AboutUsActivity extends BaseActivity implements TrendsView {
    /**
     * Raw-typed adapter of TrendsBean items; once a non-empty first page arrives, its first item
     * is the header placeholder.
     */
    RecyclerArrayAdapter adapter;
    TrendsPresenter presenter;
    @BindView(R.id.rv_trends)
    EasyRecyclerView rvTrends;
    @BindView(R.id.frg_trends_qr)
    ImageView qrImg;

    /**
     * Only an empty Bundle is attached, so the started screen gets no real extras from here.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        intent.putExtras(new Bundle());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_trends);
        ButterKnife.bind(this);

        presenter = new TrendsPresenter(this);

        // The QR image is hidden on this screen, so taps on it do not reach its case in onClick.
        qrImg.setVisibility(View.GONE);

        // Stops horizontal drags from starting a pull-to-refresh.
        rvTrends.getPtrRefresh().disableWhenHorizontalMove(true);
        rvTrends.setAdapter(adapter = new RecyclerArrayAdapter<TrendsBean>(getBaseContext()) {

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // View type 0 gets the header layout and any other type gets the item layout;
                // getViewType below returns 0 only for position 0.
                if (viewType != 0) return new TrendsHolder(parent, viewType, R.layout.item_trends);
                else return new TrendsHolder(parent, viewType, R.layout.item_trends_header);
            }

            @Override
            public int getViewType(int position) {
                if (position > 0) {
                    return 1;
                }
                return 0;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        rvTrends.getRecyclerView().setLayoutManager(linearLayoutManager);

        // Showing or tapping the error view both call resumeMore, so a failed page load is tried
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
                // Position 0 is the header placeholder and has no data, so it is skipped.
                if (position > 0) {
                    TrendsBean bean = (TrendsBean) adapter.getItem(position);
                    // Turns the HTML curly-quote entities into plain double quotes before the name
                    // is used as the share title, e.g. "&ldquo;Tour&rdquo;" becomes "\"Tour\"".
                    String title = bean.getName().replaceAll("&ldquo;", "\"").replaceAll("&rdquo;", "\"");
                    ContentWebViewActivity.startActivity2Share(AboutUsActivity.this, bean
                            .getPreviemVideo(), "旅影Tripvi", "\"旅影\"记录您人生最美影迹", bean.getMainPic(), true, title);
                }
            }
        });

        rvTrends.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.getTrendsList(true);
            }
        });

        if (rvTrends != null) {
            // Posting waits until the view is attached and laid out; the refresh this triggers
            // runs onRefreshBegin, which makes the first request.
            rvTrends.post(new Runnable() {
                @Override
                public void run() {
                    rvTrends.getPtrRefresh().autoRefresh();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick({R.id.iv_back, R.id.frg_trends_qr})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frg_trends_qr:
                startActivity(new Intent(getBaseContext(), QrActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void competedView() {
        // Ends the refresh spinner when the presenter finishes a request.
        rvTrends.refreshComplete();
    }

    @Override
    public void showList(List<TrendsBean> result, boolean isRefresh) {
        // A refresh replaces the whole list, while a load-more reply (isRefresh false) appends to
        // it, and an empty page then stops further paging.
        if (isRefresh) {
            if (result.size() == 0) {
                adapter.clear();
                rvTrends.setEmptyViewShowRecyclerView(true);
            } else {
                // placeholder item for the header row
                result.add(0, new TrendsBean());
                // The list is cleared after the header bean is inserted, so old rows are gone
                // before addAll below adds the header and the new page.
                adapter.clear();
                if (result.size() >= 1) {
                    // The load-more handler asks for the next page with isRefresh false, and that
                    // reply comes back through the else branch.
                    adapter.setMore(R.layout.view_more, new PtrFrameLayout
                            .LoadMoreHandler() {
                        @Override
                        public void loadMore() {
                            presenter.getTrendsList(false);
                        }
                    });
                }
                adapter.setNoMore(R.layout.view_nomore);
            }
        } else {
            if (result.size() == 0) {
                adapter.stopMore();
            }
        }
        // Runs for both kinds of reply; after an empty refresh it adds nothing to the cleared
        // list.
        adapter.addAll(result);
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        // BaseActivity.onDestroy clears this presenter's observers, so a late reply does not reach
        // the destroyed list.
        return presenter;
    }
}
