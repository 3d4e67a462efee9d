/*
 * Shows a two-column list of templates, either for one category (optionally narrowed by city and
 * the device location) or for a keyword search. initViews wires the adapter, pull-to-refresh,
 * load-more and scroll listeners and registers for bus events. Each refresh or next-page request
 * picks the category or search request from categoryId and the stored city, keyword and typeIds.
 * The TemplateView callbacks renderTemplate and competedView fill the list and stop the spinner.
 * Filter and city-change events, renderCity and searchByKey update that stored state and start a
 * new refresh.
 */
package com.evvalio.lvying.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.event.AdEvent;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.view.TemplateView;
import com.evvalio.lvying.view.adapter.TemplateHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateListFragment extends BaseFragment implements TemplateView {
    @BindView(R.id.rv_moban)
    EasyRecyclerView rvMoban;

    /**
     * Created in initViews; the load-more, error and item-click handlers all reach the list
     * through it.
     */
    RecyclerArrayAdapter<Template> adapter;

    /**
     * Built in configRecycleView and read by the scroll listener to fill the three counters below.
     */
    GridLayoutManager manager;
    int totalItemCount, firstVisiblesItems, visibleItemCount;
    TemplatePresenter presenter;
    /**
     * A negative value means search mode, since newSearchInstance stores -1. Zero or more selects
     * the category request. It is read from the arguments with a default of 0.
     */
    long categoryId;
    private boolean loading = true;
    private boolean loading2 = true;
    /**
     * City sent with category requests. It starts blank and is filled from LocationModel,
     * renderCity or a bus event. When isNeedCity is false it is reset to blank on every request.
     */
    private String city = "";
    /**
     * Set through searchByKey and reused by every later search refresh and load-more.
     */
    private String keyword;
    /**
     * Stays set until the two-argument searchByKey replaces it, so later one-argument searches
     * still send it.
     */
    private String typeIds;
    /**
     * When true, category requests send the city; a filter event forces it to true.
     */
    boolean isNeedCity;

    public final static String CATEGORY_ID = "categoryId";

    /**
     * The literal "isNeedCity" key must match the one read in initViews.
     */
    public static TemplateListFragment newInstance(long categoryId,boolean isNeedCity) {
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, categoryId);
        args.putBoolean("isNeedCity",isNeedCity);
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores -1 so initViews skips the automatic first load and refreshes go to the search
     * request. isNeedCity is never stored here, so it reads as false.
     */
    public static TemplateListFragment newSearchInstance(){
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, -1);

        TemplateListFragment fragment = new TemplateListFragment();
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

    @Override
    public void initViews(View rootView) {
        categoryId = getArguments().getLong(CATEGORY_ID, 0);
        isNeedCity= getArguments().getBoolean("isNeedCity",false);
        ButterKnife.bind(this, rootView);
        // Registration here is paired with unregister in onDestroyView, so each new view registers
        // once.
        EventBusCenter.getInstance().register(this);

        presenter = new TemplatePresenter(this);

        // Keeps a sideways swipe from starting a pull-to-refresh.
        rvMoban.getPtrRefresh().disableWhenHorizontalMove(true);
        rvMoban.setAdapter(adapter = new RecyclerArrayAdapter<Template>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new TemplateHolder(parent);
            }
        });
        configRecycleView(rvMoban.getRecyclerView());
        // Both showing and tapping the error row resume load-more, so a failed page is asked for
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
                Template item = adapter.getItem(position);
                // The null check skips the launch when no item is found at that position.
                if (item != null) {
                    TemplateDetailActivity.startActivity(getActivity(), item);
                }
            }
        });

        rvMoban.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Category mode. For example, with isNeedCity true, city blank and a location city
                // X, the request carries X. With isNeedCity false the city is always sent blank.
                // Lat and lon become strings by concatenation.
                if(categoryId>=0){
                    if (isNeedCity) {
                        if (TextUtils.isEmpty(city)) {
                            city = LocationModel.getInstance().getLocationData().city;
                        }
                    }else{
                        city = "";
                    }
                    String lat="" + LocationModel.getInstance().getLocationData().lat;

                    String lon="" + LocationModel.getInstance().getLocationData().lon;
                    // The value 全部 is sent as an empty city string rather than as itself.
                    if(city.equals("全部")){

                        presenter.didGetTemplateList(categoryId, true,"",lat,lon);
                    }else{
                        presenter.didGetTemplateList(categoryId, true,city,lat,lon);
                    }

                }else{
                    // Search mode. A non-empty typeIds uses the four-argument search with a null
                    // last argument; otherwise only the keyword is sent. true asks for a fresh
                    // first page.
                    if(typeIds!=null &&typeIds.length()>0){
                        presenter.searchTemplateList(true,keyword,typeIds,null);
                    }else {
                        presenter.searchTemplateList(true,keyword);
                    }
                }
            }
        });

        rvMoban.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = manager.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisiblesItems = manager.findFirstVisibleItemPosition();
                // A downward scroll of more than 5 pixels in one callback posts AdEvent(false).
                // Upward or smaller scrolls post nothing.
                if (dy > 5) {
                    EventBusCenter.getInstance().post(new AdEvent(false));
                }
            }
        });

        // Posted so autoRefresh runs after the view is laid out. Search instances skip this and
        // wait for searchByKey.
        if(rvMoban!=null&&categoryId>=0) {
            rvMoban.post(new Runnable() {
                @Override
                public void run() {
                    rvMoban.getPtrRefresh().autoRefresh();
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusCenter.getInstance().unregister(this);
    }

    private void configRecycleView(RecyclerView recyclerView) {
        // Spacing comes from a dimension resource. Edge, start and header/footer padding are
        // switched off, so only the gaps between items are added.
        SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);

        // The RecyclerView itself is given a two-column vertical StaggeredGridLayoutManager;
        // manager is kept only in its field.
        manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(2));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

    }

    @Override
    public void addCityDatas(List<CityBean> datas) {

    }

    @Override
    public void competedView() {
        // Ends the pull-to-refresh animation.
        rvMoban.refreshComplete();
    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh, Map<String, Object> params) {

    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isFresh) {

        // On a fresh page, an empty result clears the list and shows the empty view with no
        // load-more handler. A non-empty result clears the list, installs the load-more handler
        // and sets the no-more footer.
        if (isFresh) {
            if (templates.size() == 0) {
                adapter.clear();
                rvMoban.setEmptyViewShowRecyclerView(true);
            } else {
                adapter.clear();
                if (templates.size() >= 1) {
                    adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                        @Override
                        public void loadMore() {
                            // Makes the same request choice as onRefreshBegin, passing false to
                            // ask for the next page.
                            if(categoryId>=0){
                                if (isNeedCity) {
                                    if (TextUtils.isEmpty(city)) {
                                        city = LocationModel.getInstance().getLocationData().city;
                                    }
                                }else{
                                    city = "";
                                }
                                String lat="" + LocationModel.getInstance().getLocationData().lat;
                                String lon="" + LocationModel.getInstance().getLocationData().lon;
                                if(city.equals("全部")){
                                    presenter.didGetTemplateList(categoryId, false,"",lat,lon);
                                }else{
                                    presenter.didGetTemplateList(categoryId, false,city,lat,lon);
                                }
                            }else{
                                if(typeIds!=null &&typeIds.length()>0){
                                    presenter.searchTemplateList(false,keyword,typeIds,null);
                                }else {
                                    presenter.searchTemplateList(false,keyword);
                                }
                            }

                        }
                    });
                }
                adapter.setNoMore(R.layout.view_nomore);
            }
        } else {
            // On a next-page result, an empty list stops load-more; a non-empty list is simply
            // appended.
            if (templates.size() == 0) {
                adapter.stopMore();
            }
        }

        // Parity counts within this batch only. Indexes 0, 2 and 4 get isHigh true and 1, 3 and 5
        // get false, so every batch starts again with true.
        for (int i = 0; i < templates.size(); i++) {
            if ((i + 1) % 2 == 0) {
                templates.get(i).isHigh = false;
            } else {
                templates.get(i).isHigh = true;
            }

        }

        // Appends to whatever the adapter holds; on fresh pages it was cleared above.
        adapter.addAll(templates);
    }



    @Subscribe
    public void onEventMainThread(RefreshTemplateEvent event) {
        // A filter event sets isNeedCity true even when its data is null. Only non-null data
        // replaces the city and starts a refresh. Nothing changes if the list view is gone.
        if (event.eventcode == RefreshTemplateEvent.EVENT_FILTER) {

            if (rvMoban != null) {
                isNeedCity = true;
                if(event.data ==null){
                    return;
                }
                city = event.data.toString();
                rvMoban.getPtrRefresh().autoRefresh();
            }
        } else {
            // Any other event refreshes only when isNeedCity is true. A city-change event first
            // stores its data as the city, and the cast requires that data to be a String.
            if (event.eventcode == RefreshTemplateEvent.EVENT_CHANGE_CITY) {
                city = (String) event.data;
            }
            if(rvMoban!= null&&isNeedCity)
                rvMoban.getPtrRefresh().autoRefresh();
        }
    }

    @Override
    public void renderCity(String city) {
        // Only stores the city; the next refresh or load-more sends it.
        this.city = city;
    }

    @Override
    public void renderUpdateVideoProgress(long progress) {

    }

    @Override
    public void go2EditTemplate(long templateId) {

    }

    @Override
    public void go2EditTemplate(AddCreationRequest request){}

    @Override
    public void renderTemplateCate(List<TemplateCategory> templateCategories) {

    }

    /**
     * 按关键词搜索
     * @param keyword
     */
    public void searchByKey(String keyword){
        // The keyword is stored even when empty. An empty keyword clears the list through a fresh
        // empty renderTemplate call and sends no request. Otherwise a posted autoRefresh runs the
        // search branch, which is taken only when categoryId is negative.
        this.keyword = keyword;
        if(TextUtils.isEmpty(keyword)){
            renderTemplate(new ArrayList<Template>(), true);
        }else {
            rvMoban.post(new Runnable() {
                @Override
                public void run() {
                    rvMoban.getPtrRefresh().autoRefresh();
                }
            });
        }
    }

    public void searchByKey(String keyword,String typeIds){
        // typeIds is set before the search starts so the refresh picks it up.
        this.typeIds = typeIds;
        searchByKey(keyword);
    }

    @Override
    public void renderTemplateInfo(Template template) {

    }

    @Override
    public void renderAdList(List<AdInfo> adList) {

    }

}
