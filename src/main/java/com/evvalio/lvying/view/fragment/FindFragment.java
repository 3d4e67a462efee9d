/*
 * Drives a discovery screen with three template lists and a category tag strip. Every list is
 * filtered by a saved city name and the device location. initViews binds the views and builds an
 * adapter, decoration and listeners for each list, then starts the loads. The main two-column grid
 * uses presenter's five-argument request, the microfilm row uses presenter with a type key, and
 * the short-video row uses shortVideoPresenter. Results come back through the TemplateView
 * callbacks: the two-argument renderTemplate fills the grid, the three-argument one routes by its
 * typeIds entry to a row, and renderTemplateCate fills the tags. CityName is the filter every
 * request reads; a RefreshTemplateEvent replaces it, saves it and reloads all three lists.
 */
package com.evvalio.lvying.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.view.FindDetailsActivity;
import com.evvalio.lvying.view.MicrofilmActivity;
import com.evvalio.lvying.view.TemplateSearchActivity;
import com.evvalio.lvying.view.TemplateView;
import com.evvalio.lvying.view.adapter.ExclusiveMcrofilmHolder;
import com.evvalio.lvying.view.adapter.TemplateHolder;
import com.evvalio.lvying.widget.AutoAdaptHeaderViewGroup;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.easyrecyclerview.layout.LeftFlowLayoutManger;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.google.common.eventbus.Subscribe;
import com.lzy.widget.HeaderViewPager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own TemplateView, so the presenters built in initViews hand their results back to
 * the render methods below.
 */
public class FindFragment extends BaseFragment implements TemplateView {
    @BindView(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @BindView(R.id.tv_search)
    TextView scanTextView;
    @BindView(R.id.temp_table)
    EasyRecyclerView tempTable;
    @BindView(R.id.autoAdaptHeaderViewGroup)
    AutoAdaptHeaderViewGroup autoAdaptHeaderViewGroup;
    @BindView(R.id.hot_search_layout)
    TagFlowLayout hotSearchLayout;
    @BindView(R.id.exclusive_mcrofilm_table)
    EasyRecyclerView exclusiveMcrofilmTable;
    @BindView(R.id.recommended_short_video_table)
    EasyRecyclerView recommendedShortVideoTable;

    /**
     * Backs the main two-column grid; it also owns that grid's load-more, no-more and error
     * footers.
     */
    RecyclerArrayAdapter<Template> adapter;
    RecyclerArrayAdapter<Template> exclusiveMcrofilmAdapter;
    RecyclerArrayAdapter<Template> recommendedShortVideoAdapter;
    StaggeredGridLayoutManager tempStaggeredGridLayoutManager;
    /**
     * Serves the main grid, the grid's load-more pages, the category list and the microfilm row.
     */
    TemplatePresenter presenter;
    // The two rows page with their own presenter: one presenter's page counter is shared by both.
    TemplatePresenter shortVideoPresenter;
    /**
     * Read at each request, so a change applies to the next refresh or page rather than to data
     * already shown.
     */
    private String CityName = "";
    private boolean isDelay = false;

    /**
     * Keeps the categories in the order they were given, so a tag position divided by 2 indexes
     * back into this list.
     */
    private final List<TemplateCategory> categorieList = new ArrayList<>();

    public static FindFragment newInstance() {
        // The fragment takes no arguments; the bundle is set empty.
        Bundle args = new Bundle();
        FindFragment fragment = new FindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        // Must run before any bound field is touched below, since every view field is null until
        // binding fills it.
        ButterKnife.bind(this, view);
        // Falls back to a fixed default when no city has been saved yet; the same key is written
        // by onEventMainThread.
        CityName = SPHelper.getString(requireContext(), "CityName", "全国");
        autoAdaptHeaderViewGroup.setAddBarHeight(true);
        // Registration lets onEventMainThread receive city changes; onDestroyView unregisters.
        EventBusCenter.getInstance().register(this);
        // Both presenters are built before any list is wired, because the refresh listeners and
        // the initial loads below call them.
        presenter = new TemplatePresenter(this);
        shortVideoPresenter = new TemplatePresenter(this);

        tempTable.getPtrRefresh().disableWhenHorizontalMove(true);
        tempTable.setAdapter(adapter = new RecyclerArrayAdapter<Template>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new TemplateHolder(parent, R.color.Color_EFEFEF);
            }

            // Gives the first item its own view type: position 0 returns 0 and positions 1, 2, 3
            // and so on return 1.
            @Override
            public int getViewType(int position) {
                if (position > 0) return 1;
                return 0;
            }
        });
        RecyclerView recyclerView = tempTable.getRecyclerView();
        SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
        // Spacing is drawn only between items, with no edge, start or header/footer padding, in
        // the grid's background colour.
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setColorRes(R.color.Color_EFEFEF);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        // Two columns stacked vertically; item heights can differ, which the alternating isHigh
        // flags in renderTemplate rely on.
        tempStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        tempTable.setLayoutManager(tempStaggeredGridLayoutManager);

        // Both showing and tapping the error footer resume load-more, so a failed page is retried
        // rather than ending the list.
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
                // Guards against a negative position and a missing item, so a tap during a reload
                // opens nothing instead of failing.
                if (position >= 0) {
                    Template template = adapter.getItem(position);
                    if (null != template) {
                        TemplateDetailActivity.startActivity(getActivity(), template);
                    }
                }
            }
        });

        tempTable.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
                final String lat = locationData.lat + "";
                final String lon = locationData.lon + "";
                presenter.didGetTemplateList(0L, true, CityName, lat, lon);
            }
        });
        tempTable.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        if (tempTable != null) {
            // View.post queues the first refresh on the UI thread, so it runs after initViews
            // returns and the pull-to-refresh view is laid out.
            tempTable.post(new Runnable() {
                @Override
                public void run() {
                    tempTable.getPtrRefresh().autoRefresh();
                }
            });
        }


        /**专属电影*/
        RecyclerView exclusiveMcrofilmTableRecyclerView = exclusiveMcrofilmTable.getRecyclerView();
        // Same spacing as the grid but without a colour, so the row's own background shows between
        // items.
        SpaceDecoration exclusiveMcrofilmSpaceDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
        exclusiveMcrofilmSpaceDecoration.setPaddingEdgeSide(false);
        exclusiveMcrofilmSpaceDecoration.setPaddingStart(false);
        exclusiveMcrofilmSpaceDecoration.setPaddingHeaderFooter(false);
        exclusiveMcrofilmTableRecyclerView.addItemDecoration(exclusiveMcrofilmSpaceDecoration);
        exclusiveMcrofilmTableRecyclerView.setHasFixedSize(true);
        exclusiveMcrofilmTable.getPtrRefresh().disableWhenHorizontalMove(true);
        // The adapter field is assigned inside the call, so later listeners in initViews can
        // already refer to it.
        exclusiveMcrofilmTable.setAdapter(exclusiveMcrofilmAdapter = new RecyclerArrayAdapter<Template>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ExclusiveMcrofilmHolder(parent);
            }

            @Override
            public int getViewType(int position) {
                if (position > 0) return 1;
                return 0;
            }
        });
        // Lays items out in a row sized to the screen width, with a 96 dp value converted to
        // pixels for the current density.
        LeftFlowLayoutManger exclusiveMcrofilmLeftFlowLayoutManger = new LeftFlowLayoutManger(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.dip2px(getContext(), 96.0F));
        exclusiveMcrofilmTable.setLayoutManager(exclusiveMcrofilmLeftFlowLayoutManger);
        exclusiveMcrofilmAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                exclusiveMcrofilmAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                exclusiveMcrofilmAdapter.resumeMore();
            }
        });
        exclusiveMcrofilmAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position >= 0) {
                    Template template = exclusiveMcrofilmAdapter.getItem(position);
                    if (null != template) {
                        TemplateDetailActivity.startActivity(getActivity(), template);
                    }
                }
            }
        });
        exclusiveMcrofilmTable.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull on this row restarts it at the first page; the same typeIds key routes
                // the answer back to this row.
                onQueryTempList(true, "MicrofilmClassifyType");
            }
        });
        // Initial load for the row; unlike the grid, it is not deferred through post.
        onQueryTempList(true, "MicrofilmClassifyType");


        /**推荐短视频*/
        RecyclerView recommendedShortVideoTableRecyclerView = recommendedShortVideoTable.getRecyclerView();
        SpaceDecoration recommendedShortVideoSpaceDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
        recommendedShortVideoSpaceDecoration.setPaddingEdgeSide(false);
        recommendedShortVideoSpaceDecoration.setPaddingStart(false);
        recommendedShortVideoSpaceDecoration.setPaddingHeaderFooter(false);
        recommendedShortVideoTableRecyclerView.addItemDecoration(recommendedShortVideoSpaceDecoration);
        recommendedShortVideoTableRecyclerView.setHasFixedSize(true);
        recommendedShortVideoTable.getPtrRefresh().disableWhenHorizontalMove(true);
        recommendedShortVideoTable.setAdapter(recommendedShortVideoAdapter = new RecyclerArrayAdapter<Template>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                // The short-video row reuses the microfilm holder, so both rows render items the
                // same way.
                return new ExclusiveMcrofilmHolder(parent);
            }

            @Override
            public int getViewType(int position) {
                if (position > 0) return 1;
                return 0;
            }
        });
        LeftFlowLayoutManger recommendedShortVideoLeftFlowLayoutManger = new LeftFlowLayoutManger(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.dip2px(getContext(), 96.0F));
        recommendedShortVideoTable.setLayoutManager(recommendedShortVideoLeftFlowLayoutManger);
        recommendedShortVideoAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                recommendedShortVideoAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                recommendedShortVideoAdapter.resumeMore();
            }
        });
        recommendedShortVideoAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position >= 0) {
                    Template template = recommendedShortVideoAdapter.getItem(position);
                    if (null != template) {
                        TemplateDetailActivity.startActivity(getActivity(), template);
                    }
                }
            }
        });
        recommendedShortVideoTable.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onQueryTempList(true, "ShortVideoClassifyType");
            }
        });
        // Goes through shortVideoPresenter, chosen in onQueryTempList by this key.
        onQueryTempList(true, "ShortVideoClassifyType");

        // Requests the categories that renderTemplateCate turns into the tag strip.
        presenter.getCategoryList("TemplateClassifyType");

        // Makes the main grid the list the header pager scrolls once its header is collapsed.
        scrollableLayout.setCurrentScrollableContainer(tempTable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initViews; without it, city events would keep reaching a
        // fragment whose views are gone.
        EventBusCenter.getInstance().unregister(this);
    }

    /**
     * Asks for category 0L (all); the presenter keeps the page, starting over when reFreash is
     * true. The typeIds value must be one of the two keys the three-argument renderTemplate
     * checks, or the result is dropped.
     */
    private void onQueryTempList(boolean reFreash, String typeIds) {
        LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
        final String lat = locationData.lat + "";
        final String lon = locationData.lon + "";
        ("ShortVideoClassifyType".equals(typeIds) ? shortVideoPresenter : presenter).didGetTemplateList(0L, reFreash, CityName, lat, lon, typeIds);
    }

    /**
     * One callback is shared by all requests, so each finished request ends the refresh indicator
     * on all three tables, whichever list it was for.
     */
    @Override
    public void competedView() {
        tempTable.refreshComplete();
        exclusiveMcrofilmTable.refreshComplete();
        recommendedShortVideoTable.refreshComplete();
    }

    @Override
    public void renderTemplateCate(List<TemplateCategory> categorys) {
        // A null list leaves the previous tags and categories untouched; an empty list clears the
        // categories and shows no tags.
        if (categorys == null) return;
        this.categorieList.clear();
        this.categorieList.addAll(categorys);
        // Category names interleaved with empty entries that render as separator lines
        List<String> categoryName = new ArrayList<>();
        // For categories A, B and C this builds A, "", B, "", C; no separator follows the last
        // name.
        for (int i = 0; i < categorys.size(); i++) {
            categoryName.add(categorys.get(i).name);
            if (i != categorys.size() - 1) {
                categoryName.add("");
            }
        }
        // Allows at most one tag to be selected at a time.
        hotSearchLayout.setMaxSelectCount(1);
        hotSearchLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Maps tag positions 0, 2 and 4 to categories 0, 1 and 2; a separator at position
                // 1 or 3 maps to the category before it.
                FindDetailsActivity.startActivity(getActivity(),categorieList.get(position/2),null);
                return true;
            }
        });
        final LayoutInflater mInflater = LayoutInflater.from(getContext());
        hotSearchLayout.setAdapter(new TagAdapter<String>(categoryName.toArray(new String[categoryName.size()])) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // A non-empty name becomes a text tag, and each empty entry becomes a separator
                // line view.
                if (s != null && s.length() > 0) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.hot_search_tag_text_view, hotSearchLayout, false);
                    tv.setText(s);
                    return tv;
                } else {
                    return mInflater.inflate(R.layout.hot_search_tag_line_view, hotSearchLayout, false);
                }
            }
        });
    }

    @Override
    public void renderTemplate(List<Template> templates, boolean reFreash) {
        // A refresh replaces the grid's content, while a load-more call only adds to it.
        if (reFreash) {//刷新
            // An empty first page clears the grid and shows the empty view with no load-more
            // footer.
            if (templates.size() == 0) {
                adapter.clear();
                tempTable.setEmptyViewShowRecyclerView(true);
            } else {
                adapter.clear();
                if (templates.size() >= 1) {
                    // Installs the load-more footer only after a non-empty first page, so an empty
                    // result never starts paging.
                    adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                        @Override
                        public void loadMore() {
                            LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
                            final String lat = locationData.lat + "";
                            final String lon = locationData.lon + "";
                            // Load-more passes false, so the presenter asks for its next page and
                            // the result is appended rather than replacing the list.
                            presenter.didGetTemplateList(0L, false, CityName, lat, lon);
                        }
                    });
                }
                adapter.setNoMore(R.layout.view_nomore);
            }
        } else {//加载
            // An empty later page stops load-more, so scrolling to the end no longer asks for
            // more.
            if (templates.size() == 0) {
                adapter.stopMore();
            }
        }

        // Flags alternate by index: 0 is true, 1 is false, 2 is true, and so on. The flags are set
        // on the incoming page only, so after a page of odd length the next page starts again at
        // true.
        for (int i = 0; i < templates.size(); i++) {
            if ((i + 1) % 2 == 0) {
                templates.get(i).isHigh = false;
            } else {
                templates.get(i).isHigh = true;
            }
        }

        // Runs for every non-null result, including empty pages, and after the footers above are
        // set.
        adapter.addAll(templates);
    }

    @Override
    public void renderTemplate(List<Template> templates, boolean reFreash, Map<String, Object> data) {
        // Results without a typeIds entry are ignored, as is any key other than the two below,
        // such as the course key.
        if (data == null || data.get("typeIds") == null) return;
        // Declared final so the load-more handlers below capture it; each row then keeps asking
        // with its own key and presenter.
        final String typeIds = data.get("typeIds").toString();
        if (typeIds.equals("MicrofilmClassifyType")) {
            if (reFreash) {//刷新
                // Same refresh and load-more rules as the grid, but no isHigh flags are set and no
                // no-more footer is installed for the rows.
                if (templates.size() == 0) {
                    exclusiveMcrofilmAdapter.clear();
                    exclusiveMcrofilmTable.setEmptyViewShowRecyclerView(true);
                } else {
                    exclusiveMcrofilmAdapter.clear();
                    if (templates.size() >= 1) {
                        exclusiveMcrofilmAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                            @Override
                            public void loadMore() {
                                onQueryTempList(false, typeIds);
                            }
                        });
                    }
                }
            } else {//加载
                if (templates.size() == 0) {
                    exclusiveMcrofilmAdapter.stopMore();
                }
            }
            exclusiveMcrofilmAdapter.addAll(templates);

        } else if (typeIds.equals("ShortVideoClassifyType")) {
            if (reFreash) {//刷新
                if (templates.size() == 0) {
                    recommendedShortVideoAdapter.clear();
                    recommendedShortVideoTable.setEmptyViewShowRecyclerView(true);
                } else {
                    recommendedShortVideoAdapter.clear();
                    if (templates.size() >= 1) {
                        recommendedShortVideoAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                            @Override
                            public void loadMore() {
                                onQueryTempList(false, typeIds);
                            }
                        });
                    }
                }
            } else {//加载
                if (templates.size() == 0) {
                    recommendedShortVideoAdapter.stopMore();
                }
            }
            recommendedShortVideoAdapter.addAll(templates);
        }
    }


    @OnClick({R.id.tv_search, R.id.button_mcrofilm, R.id.button_short_vide, R.id.button_course})
    public void onClick(View view) {
        // Search opens its own screen. Each button opens MicrofilmActivity with a title, a heading
        // and a type key; the course button passes the same string for both and a key this screen
        // never loads itself.
        switch (view.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(getActivity(), TemplateSearchActivity.class));
                break;
            case R.id.button_mcrofilm:
                MicrofilmActivity.startActivity(getContext(), ResourceUtil.getString(R.string.lvying_mcrofilm), ResourceUtil.getString(R.string.lvying_exclusive_mcrofilm), "MicrofilmClassifyType");
                break;
            case R.id.button_short_vide:
                MicrofilmActivity.startActivity(getContext(), ResourceUtil.getString(R.string.lvying_short_video), ResourceUtil.getString(R.string.lvying_recommended_short_video), "ShortVideoClassifyType");
                break;
            case R.id.button_course:
                MicrofilmActivity.startActivity(getContext(), ResourceUtil.getString(R.string.lvying_course), ResourceUtil.getString(R.string.lvying_course), "CourseClassifyType");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_find;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void renderTemplateInfo(Template template) {
    }

    @Override
    public void renderCity(String cityname) {
    }

    @Override
    public void renderAdList(List<AdInfo> adInfos) {

    }

    @Override
    public void go2EditTemplate(long tid) {

    }

    @Override
    public void go2EditTemplate(AddCreationRequest request) {

    }


    @Override
    public void addCityDatas(List<CityBean> datas) {

    }

    @Override
    public void renderUpdateVideoProgress(long showProgress) {

    }

    @Subscribe
    public void onEventMainThread(RefreshTemplateEvent event) {
        if (event.eventcode == RefreshTemplateEvent.EVENT_FILTER) {
            // tempTable is null once the bindings are cleared, so any event that arrives
            // afterwards is ignored.
            if (tempTable != null) {
                // A filter event without data is dropped and leaves the city unchanged; any other
                // value is stored through toString.
                if (event.data == null) {
                    return;
                }
                CityName = event.data.toString();
                // Saved so the next initViews starts with this city.
                SPHelper.saveString(requireContext(), "CityName", CityName);
                // CityName is set before the reloads, since the grid's refresh listener and
                // onQueryTempList both read it.
                tempTable.getPtrRefresh().autoRefresh();
                onQueryTempList(true, "ShortVideoClassifyType");
                onQueryTempList(true, "MicrofilmClassifyType");
            }
        } else if (event.eventcode == RefreshTemplateEvent.EVENT_CHANGE_CITY) {
            if (tempTable != null) {
                // Unlike the filter branch, this branch stores whatever data holds, cast to
                // String, null included.
                CityName = (String) event.data;
                SPHelper.saveString(requireContext(), "CityName", CityName);
                tempTable.getPtrRefresh().autoRefresh();
                onQueryTempList(true, "ShortVideoClassifyType");
                onQueryTempList(true, "MicrofilmClassifyType");
            }
        }
    }

}
