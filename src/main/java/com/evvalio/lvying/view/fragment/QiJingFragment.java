/*
 * Shows a two-column list of QijingData items, either for one category or, when the category id is
 * negative, as keyword search results. Pull-to-refresh and the auto-refresh posts lead to
 * refreshTableDatas, which asks QijingPresenter for the first page using the current city and
 * location, or for a keyword search. RefreshTemplateEvent posts can also start that path.
 * renderQijingList takes each page: on a refresh it resets the adapter and installs a load-more
 * handler that requests later pages by the same rules. The city field is shared by refresh,
 * load-more and the event handler, so a change made by one shows up in the next request from any
 * of them.
 */
package com.evvalio.lvying.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.event.AdEvent;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.QijingPresenter;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.view.TemplateSearchActivity;
import com.evvalio.lvying.view.adapter.TemplateHolder;
import com.evvalio.lvying.widget.AutoAdaptHeaderViewGroup;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.google.common.eventbus.Subscribe;
import com.lzy.widget.HeaderScrollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollableContainer so a header scroll helper can ask getScrollableView which view is
 * scrolling.
 */
public class QiJingFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {
    /**
     * Argument key for the category id: a negative value puts the fragment in search mode, 0 means
     * no category filter, and a positive value is sent as its decimal string.
     */
    public static final String CATEGORY_ID = "categoryId";
    @BindView(R.id.rv_qijing)
    EasyRecyclerView rvQijing;
    QijingPresenter presenter;
    RecyclerArrayAdapter adapter;
    int totalItemCount;
    @BindView(R.id.frg_qj_search_layout)
    LinearLayout topLayout;
    @BindView(R.id.frg_qj_bar)
    AutoAdaptHeaderViewGroup titleBar;
    /**
     * Search term set by searchByKey; requests use it only when categoryId is negative.
     */
    String keyword;
    Long categoryId;
    int firstVisiblesItems, visibleItemCount;
    GridLayoutManager manager;
    /**
     * Starts as null; the first request fills it from the location data, and a value equal to the
     * R.string.all text is turned into "" before it is sent.
     */
    private String city = null;

    /**
     * Builds a fragment that lists one category and starts refreshing as soon as its views are
     * ready.
     */
    public static QiJingFragment newInstance(long categoryId) {
        Bundle arg = new Bundle();
        arg.putLong(CATEGORY_ID, categoryId);
        QiJingFragment instance = new QiJingFragment();
        instance.setArguments(arg);
        return instance;
    }

    /**
     * The -1 id makes initViews skip the first auto-refresh, so nothing loads until searchByKey
     * supplies a term.
     */
    public static QiJingFragment newSearchInstance() {
        Bundle arg = new Bundle();
        arg.putLong(CATEGORY_ID, -1);
        QiJingFragment instance = new QiJingFragment();
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public void initViews(View v) {
        // Without arguments the id falls back to 0, which requests the unfiltered category list.
        if (getArguments() != null)
            categoryId = getArguments().getLong(CATEGORY_ID, 0);
        else categoryId = 0L;
        // Registration here is what lets RefreshTemplateEvent posts reach onEventMainThread;
        // onDestroyView unregisters.
        EventBusCenter.getInstance().register(this);
        // Views must be bound before rvQijing is touched below.
        ButterKnife.bind(this, v);
        presenter = new QijingPresenter(this);

        // A horizontal swipe then does not start a pull-to-refresh.
        rvQijing.getPtrRefresh().disableWhenHorizontalMove(true);
        // The adapter is stored in the field inside this call because configRecycleView, run next,
        // needs it for the grid span lookup.
        rvQijing.setAdapter(adapter = new RecyclerArrayAdapter<QijingData>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new TemplateHolder(parent);
            }
        });
        configRecycleView(rvQijing.getRecyclerView());
        // Both the show and the click callbacks call resumeMore on the adapter, so the error
        // footer leads straight back into loading more.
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
                // The adapter field has a raw type, so the item has to be cast back to QijingData.
                QijingData mItem = (QijingData) adapter.getItem(position);
                TemplateDetailActivity.startActivity(getActivity(), mItem);
            }
        });
        rvQijing.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshTableDatas();
            }
        });

        rvQijing.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = manager.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisiblesItems = manager.findFirstVisibleItemPosition();
                // A downward scroll of more than 5 pixels in one callback posts AdEvent(false); a
                // long scroll posts it many times.
                if (dy > 5) {
                    EventBusCenter.getInstance().post(new AdEvent(false));
                }
            }
        });

        // The post defers autoRefresh until the view is attached and laid out; search instances,
        // with a negative id, skip it.
        if (rvQijing != null && categoryId >= 0)
            rvQijing.post(new Runnable() {
                @Override
                public void run() {
                    rvQijing.getPtrRefresh().autoRefresh();
                }
            });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusCenter.getInstance().unregister(this);
    }

    /**
     * Opens the template search screen with a flag telling it the search came from this list.
     */
    @OnClick(R.id.frg_qj_search_layout)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_qj_search_layout:
                Intent i = new Intent(getActivity(), TemplateSearchActivity.class);
                i.putExtra("from_qi_jing", true);
                startActivity(i);
                break;
        }
    }

    /**
     * Adds 20px-dimension item spacing with no padding at the edges, start, header or footer; the
     * layout manager attached last is a two-column vertical StaggeredGridLayoutManager.
     */
    private void configRecycleView(RecyclerView recyclerView) {
        SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_20_0PX));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(2));
        recyclerView.setLayoutManager(manager);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    /**
     * With isRefresh true the adapter is cleared first: an empty page shows the empty view, and a
     * non-empty one installs the load-more handler. With isRefresh false, an empty page stops
     * loading and shows the no-more footer. In every case the page is marked and appended.
     */
    public void renderQijingList(List<QijingData> list, boolean isRefresh) {
        if (isRefresh) {
            if (list.size() == 0) {
                adapter.clear();
                rvQijing.setEmptyViewShowRecyclerView(true);
            } else {
                adapter.clear();
                if (list.size() >= 1)
                    adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                        @Override
                        public void loadMore() {
                            try {
                                if (categoryId >= 0) {
                                    LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
                                    String lat = "" + locationData.lat;
                                    String lng = "" + locationData.lon;
                                    if (city == null)
                                        city = locationData.city;
                                    else {
                                        if (city.equals(getString(R.string.all))) city = "";
                                    }
                                    // The load-more request passes false for the first argument,
                                    // whereas refreshTableDatas passes true; a null or 0 category
                                    // is sent as "", and 12 is sent as "12".
                                    presenter.getQijingList(false, city, lat, lng, categoryId != null && categoryId != 0 ? categoryId.toString() : "");
                                } else {
                                    presenter.searchQijingList(false, keyword);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                else
                    adapter.setNoMore(R.layout.view_nomore);
            }
        } else {
            if (list.size() == 0) {
                adapter.stopMore();
                adapter.setNoMore(R.layout.view_nomore);
            }
        }

        // Every other item, starting with the first, is marked as high
        for (int position = 0; position < list.size(); position++)
            if ((position + 1) % 2 == 0)
                list.get(position).isHigh = false;
            else list.get(position).isHigh = true;
        adapter.addAll(list);
    }

    @Override
    public void competedView() {
        rvQijing.refreshComplete();
    }


    /**
     * An empty key clears the list locally and shows the empty view without any request. Any other
     * key starts an auto-refresh, which in a search instance reaches the keyword branch of
     * refreshTableDatas.
     */
    public void searchByKey(String key) {
        this.keyword = key;
        if (TextUtils.isEmpty(keyword)) {
            renderQijingList(new ArrayList<QijingData>(), true);
        } else {

            rvQijing.post(new Runnable() {
                @Override
                public void run() {
                    rvQijing.getPtrRefresh().autoRefresh();
                }
            });
        }
    }

    /**
     * EVENT_FILTER ignores null data and otherwise sets city and requests at once, without the
     * refresh animation. EVENT_CHANGE_CITY casts data to String, so a null city makes the next
     * request fall back to the location's city. Both branches do nothing once rvQijing is null.
     */
    @Subscribe
    public void onEventMainThread(RefreshTemplateEvent event) {
        if (event.eventcode == RefreshTemplateEvent.EVENT_FILTER && rvQijing != null) {
            if (event.data == null) return;
            city = event.data.toString();
            refreshTableDatas();
        } else if (event.eventcode == RefreshTemplateEvent.EVENT_CHANGE_CITY && rvQijing != null) {
            city = (String) event.data;
            rvQijing.getPtrRefresh().autoRefresh();
        }
    }

    /**
     * Requests the first page. A null city is filled from the location data, and a city equal to
     * the R.string.all text becomes "", which then stays "" for later calls. The location's lat
     * and lon are sent as strings.
     */
    public void refreshTableDatas() {
        if (categoryId >= 0) {
            LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
            String lat = "" + locationData.lat;
            String lng = "" + locationData.lon;
            if (city == null) city = locationData.city;
            else {
                if (city.equals(getString(R.string.all))) city = "";
            }
            presenter.getQijingList(true, city, lat, lng, categoryId != null && categoryId != 0 ? categoryId.toString() : "");
        } else {
            presenter.searchQijingList(true, keyword);
        }

    }

    /**
     * The inner RecyclerView is the scrolling view, not the EasyRecyclerView wrapper.
     */
    @Override
    public View getScrollableView() {
        return rvQijing.getRecyclerView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qijing;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
