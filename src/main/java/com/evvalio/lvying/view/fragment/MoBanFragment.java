/*
 * Shows the template screen: an ad carousel, a category tab strip over a ViewPager of
 * QiJingFragment pages, a city tab strip, and two alternative grid lists that the buttons in
 * onClick swap in and out. initViews creates the presenters, asks TemplatePresenter for categories
 * and ads, and shows the stored city. The render methods of TemplateView build the pager, ad and
 * city adapters from the results. The fragment is registered on EventBusCenter from initViews
 * until onDestroyView, so RefreshTemplateEvent posts can reload categories or change the selected
 * city. The two grid lists are built on their first button tap and then filled through
 * setQingYingHuiDataList and setPersonalWorksDataList.
 */
package com.evvalio.lvying.view.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.event.AdEvent;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.QingYingHuiPresenter;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.CallBackFunUtil;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.view.CitySelectActivity;
import com.evvalio.lvying.view.TemplateSearchActivity;
import com.evvalio.lvying.view.TemplateView;
import com.evvalio.lvying.view.adapter.PersonalWorksHolder;
import com.evvalio.lvying.view.adapter.QingYingHuiHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.common.eventbus.Subscribe;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements TemplateView so that the presenters created in initViews, which each receive this,
 * can hand results back to the fragment.
 */
public class MoBanFragment extends BaseFragment implements TemplateView {

    /**
     * Static, so it is shared by every instance of this fragment and outlives its views.
     * TemplatePagerAdapter.getItem fills it, each render of the categories empties it first, and
     * page selection reads it by page index.
     */
    public static final List<HeaderScrollHelper.ScrollableContainer> fragments = new ArrayList<>();

    @BindView(R.id.vp_ad)
    ViewPager vpAd;
    @BindView(R.id.iv_ad_visible)
    ImageView ivAdVisible;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.top_bar)
    RelativeLayout topBar;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @BindView(R.id.personal_works_table)
    EasyRecyclerView personalWorksTable;
    @BindView(R.id.qingyinghui_table)
    EasyRecyclerView qingyinghuiTable;
    @BindView(R.id.city_tab_layout)
    SlidingTabLayout cityTabLayout;

    /**
     * Only stored and returned through the accessors below; no other code in this class calls it.
     */
    private CallBackFunUtil callBackFunUtil;


    public CallBackFunUtil getCallBackFunUtil() {
        return callBackFunUtil;
    }

    public void setCallBackFunUtil(CallBackFunUtil callBackFunUtil) {
        this.callBackFunUtil = callBackFunUtil;
    }

    private TemplatePresenter presenter;

    /**
     * Two separate QingYingHuiPresenter instances are kept, one per grid list: refresh and
     * load-more call getQingYingHuiList on this one and getPersonalWorksList on the next.
     */
    private QingYingHuiPresenter qingyinghuiPresenter;
    private QingYingHuiPresenter personalWorksPresenter;


    private RecyclerArrayAdapter<QijingData> qingyinghuiTableAdapter;
    private RecyclerArrayAdapter<AddCreationRequest> personalWorksTableAdapter;
    /**
     * The list received by addCityDatas, with an "all" entry inserted at index 0, so an index here
     * is also a city tab position; it stays null until that call, and refreshCitySelect returns
     * early while it is.
     */
    private List<CityBean> cityBeans;
    private GridLayoutManager qingyinghuiManager;
    private GridLayoutManager personalWorksManager;

    private int visable = 0;

    /**
     * Returns null until initViews has created the presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_moban;
    }

    @Override
    public void initViews(View view) {
        ButterKnife.bind(this, view);
        presenter = new TemplatePresenter(this);
        presenter.didGetTemplateCateListSucceed();

        presenter.didLoadAdSucceed();
        EventBusCenter.getInstance().register(this);

        qingyinghuiPresenter = new QingYingHuiPresenter(this);
        personalWorksPresenter = new QingYingHuiPresenter(this);
        getCity();
    }


    /**
     * Pairs with the registration in initViews, so events stop reaching a fragment whose bound
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusCenter.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(AdEvent event) {
        boolean isShow = event.isShow;
    }

    /**
     * Builds the page list as a synthetic "all" category with id 0, followed by the received
     * categories in order, so page i shows categories[i - 1] for i ≥ 1. Example: categories [A,
     * "推荐", C] give 4 pages titled [all, A, "热门", C]. A null or empty list returns early and
     * leaves the current pager as it is.
     */
    @Override
    public void renderTemplateCate(List<TemplateCategory> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        List<TemplateCategory> templateCategories = new ArrayList<>();
        TemplateCategory allTemplateCategory = new TemplateCategory();
        allTemplateCategory.name = getString(R.string.all);
        allTemplateCategory.id = 0L;
        templateCategories.add(allTemplateCategory);
        templateCategories.addAll(categories);
        // One slot more than the received categories, for the "all" title at index 0; the loop
        // writes the rest at i + 1.
        final String[] tabNames = new String[categories.size() + 1];
        tabNames[0] = getString(R.string.all);
        for (int i = 0; i < categories.size(); i++) {
            // Only the tab title is replaced; the category object and its id keep the name "推荐".
            if ("推荐".equals(categories.get(i).name)) {
                tabNames[i + 1] = "热门";
            } else {
                tabNames[i + 1] = categories.get(i).name;
            }
        }
        // The pages of an earlier render (or an earlier MoBanFragment) are gone: start the list over.
        fragments.clear();
        pager.setAdapter(new TemplatePagerAdapter(getChildFragmentManager(), templateCategories));
        // A limit equal to the page count keeps every page within the retained range, so no page
        // is torn down when the user moves away from it.
        pager.setOffscreenPageLimit(templateCategories.size());
        tabLayout.setViewPager(pager, tabNames);
        //把可滚动的View委托给vp
        if (fragments != null && fragments.size() > 0) {
            scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
        }
        // Keeps the header scroll helper pointed at the visible page's scrollable content as the
        // user swipes between categories.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // fragments holds one entry per page, in page order, once getItem has built them;
                // pages restored by the pager's saved state are not in it.
                if (position < fragments.size())
                    scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
            }
        });
    }


    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh) {

    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh, Map<String, Object> metaInfo) {

    }

    /**
     * Inserts an "all" city at the head of the received list (the caller's list itself is
     * changed), selects the tab that matches the location's city, and registers each name with its
     * hot flag before setting the titles. Example: received [X with isHot 1, Y] give tabs [all, X,
     * Y] with only X marked hot. A null or empty list does nothing.
     */
    @Override
    public void addCityDatas(List<CityBean> cityBeans) {
        if (cityBeans != null && cityBeans.size() > 0) {
            this.cityBeans = cityBeans;
            LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
            CityBean cityBean = new CityBean();
            cityBean.cname = getString(R.string.all);
            // isHot 0 keeps the "all" tab from being marked hot, since only isHot == 1 counts as
            // hot below.
            cityBean.isHot = 0;
            cityBeans.add(0, cityBean);
            refreshCitySelect(locationData.city);
            final String[] tabNames = new String[cityBeans.size()];
            for (int i = 0; i < cityBeans.size(); i++) {
                CityBean bean = cityBeans.get(i);
                cityTabLayout.addHotMapping(bean.cname, bean.isHot == 1);
                tabNames[i] = bean.cname;
            }
            // A city tab click passes its payload to callBackFun(Object), which rebroadcasts it as
            // an EVENT_FILTER RefreshTemplateEvent; the no-argument variant does nothing.
            cityTabLayout.setCallBackFunUtil(new CallBackFunUtil() {
                @Override
                public void callBackFun() {

                }

                @Override
                public void callBackFun(Object object) {
                    RefreshTemplateEvent event = new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_FILTER);
                    event.data = object;
                    EventBusCenter.getInstance().post(event);
                }
            });
            cityTabLayout.setViewPager(null, tabNames);
        }
    }

    /**
     * Selects the tab whose name equals city by a linear scan. If several names match, the last
     * one wins; no match, including a null city, leaves the current tab unchanged.
     */
    private void refreshCitySelect(String city) {
        if (cityBeans == null || cityTabLayout == null) {
            return;
        }
        for (int i = 0; i < cityBeans.size(); i++) {
            CityBean cityBean = cityBeans.get(i);
            if (cityBean.cname.equals(city)) {
                cityTabLayout.setCurrentTab(i);
            }
        }
    }

    @Override
    public void renderTemplateInfo(Template template) {

    }

    @Override
    public void go2EditTemplate(long templateId) {

    }

    @Override
    public void renderUpdateVideoProgress(long percent) {

    }

    /**
     * Each call replaces the carousel adapter, so the newest ad list fully replaces the old pages.
     */
    @Override
    public void renderAdList(List<AdInfo> adInfos) {
        vpAd.setAdapter(new AdPagerAdapter(adInfos));
    }

    /**
     * Ends the refresh indicator on both lists at once, whichever of them started the request.
     */
    @Override
    public void competedView() {
        qingyinghuiTable.refreshComplete();
        personalWorksTable.refreshComplete();
    }

    @Override
    public void go2EditTemplate(AddCreationRequest addCreationRequest) {

    }

    /**
     * Shows the city saved under the "CityName" preference, by way of getCity.
     */
    @Override
    public void renderCity(String city) {
        getCity();
    }

    /**
     * Reads "CityName" from SPHelper with the default "全国", and falls back to "全国" again when the
     * stored value is null or empty, so the label is never blank. requireContext throws if the
     * fragment is not attached.
     */
    private void getCity() {
        String city = SPHelper.getString(requireContext(), "CityName", "全国");
        if (city == null || city.isEmpty()) {
            tvCity.setText("全国");
        } else {
            tvCity.setText(city);
        }
    }

    /**
     * EVENT_REFRESH asks the presenter for the category list again. EVENT_CHANGE_CITY casts
     * event.data to String, then updates both the label and the selected city tab.
     */
    @Subscribe
    public void onEventMainThread(RefreshTemplateEvent event) {
        if (event.eventcode == RefreshTemplateEvent.EVENT_REFRESH) {
            presenter.didGetTemplateCateListSucceed();
        } else if (event.eventcode == RefreshTemplateEvent.EVENT_CHANGE_CITY) {
            String city = (String) event.data;
            renderCity(city);
            refreshCitySelect(city);
        }
    }

    /**
     * bt_qijing shows the category pager with both tab strips; each list button shows only its own
     * grid list. Each branch also points scrollableLayout at the content now shown, so the header
     * scrolls together with it.
     */
    @OnClick({R.id.button_qingyinghui, R.id.button_personal_works, R.id.iv_ad_visible, R.id.tv_search, R.id.tv_city, R.id.bt_qijing})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_qijing:{
                qingyinghuiTable.setVisibility(View.GONE);
                personalWorksTable.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                cityTabLayout.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                if(fragments.size()>0){
                    scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
                }
                // Rereads the stored city into the label, then broadcasts that label text as the
                // chosen city.
                getCity();
                RefreshTemplateEvent event = new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_CHANGE_CITY);
                event.data = tvCity.getText();
                EventBusCenter.post(event);
                break;
            }
            case R.id.tv_city: {
                Intent intent = new Intent(getActivity(), CitySelectActivity.class);
                // Passes the city currently shown to CitySelectActivity under the "city" extra.
                intent.putExtra("city", tvCity.getText());
                startActivity(intent);
            }
            break;
            case R.id.tv_search: {
                Intent intent = new Intent(getActivity(), TemplateSearchActivity.class);
                // The "from_qi_jing" extra marks this screen as the launcher of the search.
                intent.putExtra("from_qi_jing", true);
                startActivity(intent);

            }
            break;
            case R.id.iv_ad_visible: {
                int visable = this.visable;
            }
            break;
            case R.id.button_qingyinghui: {
                qingyinghuiTable.setVisibility(View.VISIBLE);
                personalWorksTable.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                cityTabLayout.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                // The list is built on the first tap for each view; later taps just swap visibility
                // and the scroll container.
                if (qingyinghuiTable.getRecyclerView().getAdapter() == null) {
                    qingyinghuiTable.getPtrRefresh().disableWhenHorizontalMove(true);
                    qingyinghuiTableAdapter = new RecyclerArrayAdapter<QijingData>(getContext()) {
                        @Override
                        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                            return new QingYingHuiHolder(parent);
                        }
                    };
                    qingyinghuiTable.setAdapter(qingyinghuiTableAdapter);
                    RecyclerView recyclerView = qingyinghuiTable.getRecyclerView();
                    // Items are spaced by DIMEN_20_0PX, with no padding on the edge side, the
                    // start side, or around header and footer.
                    SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_20_0PX));
                    itemDecoration.setPaddingEdgeSide(false);
                    itemDecoration.setPaddingStart(false);
                    itemDecoration.setPaddingHeaderFooter(false);
                    recyclerView.addItemDecoration(itemDecoration);
                    recyclerView.setHasFixedSize(true);
                    qingyinghuiManager = new GridLayoutManager(getContext(), 2);
                    recyclerView.setLayoutManager(qingyinghuiManager);
                    //设置分组类型
                    qingyinghuiManager.setSpanSizeLookup(qingyinghuiTableAdapter.obtainGridSpanSizeLookUp(2));
                    // This two-column vertical staggered manager replaces the grid manager set
                    // just above, so it is the one that lays out the list.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    // Both callbacks resume loading more, so showing the error footer and tapping
                    // it each retry the next page.
                    qingyinghuiTableAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                        @Override
                        public void onErrorShow() {
                            qingyinghuiTableAdapter.resumeMore();
                        }

                        @Override
                        public void onErrorClick() {
                            qingyinghuiTableAdapter.resumeMore();
                        }
                    });
                    qingyinghuiTableAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            QijingData qijingData = qingyinghuiTableAdapter.getItem(position);
                            QingyinghuiVideoActivity.startActivity(getActivity(), qijingData);
                        }
                    });
                    // Pull-to-refresh requests the first page (true) for the current location,
                    // with lat and lon turned into strings by concatenation.
                    qingyinghuiTable.setRefreshListener(new PtrDefaultHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout frame) {
                            LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
                            String lat = locationData.lat + "";
                            String lon = locationData.lon + "";
                            qingyinghuiPresenter.getQingYingHuiList(true, lat, lon);
                        }
                    });
                    qingyinghuiTable.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // Any scroll step of more than 5 pixels downward posts AdEvent(false)
                            // on the bus.
                            if (dy > 5) {
                                EventBusCenter.getInstance().post(new AdEvent(false));
                            }
                        }
                    });
                    // Posting delays autoRefresh until after the current message, when the list is
                    // attached, and the refresh listener above then loads the first page.
                    qingyinghuiTable.post(new Runnable() {
                        @Override
                        public void run() {
                            qingyinghuiTable.getPtrRefresh().autoRefresh();
                        }
                    });
                }
                scrollableLayout.setCurrentScrollableContainer(qingyinghuiTable);
            }
            break;
            case R.id.button_personal_works: {
                qingyinghuiTable.setVisibility(View.GONE);
                personalWorksTable.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                cityTabLayout.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                // The same first-tap setup as the other list, but with PersonalWorksHolder rows,
                // DIMEN_10_0PX spacing and requests that carry no location.
                if (personalWorksTable.getRecyclerView().getAdapter() == null) {
                    personalWorksTable.getPtrRefresh().disableWhenHorizontalMove(true);
                    personalWorksTableAdapter = new RecyclerArrayAdapter<AddCreationRequest>(getContext()) {
                        @Override
                        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                            return new PersonalWorksHolder(parent);
                        }
                    };
                    personalWorksTable.setAdapter(personalWorksTableAdapter);
                    RecyclerView recyclerView = personalWorksTable.getRecyclerView();
                    SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_10_0PX));
                    itemDecoration.setPaddingEdgeSide(false);
                    itemDecoration.setPaddingStart(false);
                    itemDecoration.setPaddingHeaderFooter(false);
                    recyclerView.addItemDecoration(itemDecoration);
                    recyclerView.setHasFixedSize(true);
                    personalWorksManager = new GridLayoutManager(getContext(), 2);
                    recyclerView.setLayoutManager(personalWorksManager);
                    //设置分组类型
                    personalWorksManager.setSpanSizeLookup(personalWorksTableAdapter.obtainGridSpanSizeLookUp(3));
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    personalWorksTableAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                        @Override
                        public void onErrorShow() {
                            personalWorksTableAdapter.resumeMore();
                        }

                        @Override
                        public void onErrorClick() {
                            personalWorksTableAdapter.resumeMore();
                        }
                    });
                    personalWorksTableAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            AddCreationRequest creationRequest = personalWorksTableAdapter.getItem(position);
                            // Opens TemplateDetailActivity for the tapped creation request.
                            TemplateDetailActivity.startActivity(getActivity(), creationRequest);
                        }
                    });
                    personalWorksTable.setRefreshListener(new PtrDefaultHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout frame) {
                            // Requests the first page (true) of personal works; loadMore requests
                            // the next pages with false.
                            personalWorksPresenter.getPersonalWorksList(true);
                        }
                    });
                    personalWorksTable.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            if (dy > 5) {
                                EventBusCenter.getInstance().post(new AdEvent(false));
                            }
                        }
                    });
                    personalWorksTable.post(new Runnable() {
                        @Override
                        public void run() {
                            personalWorksTable.getPtrRefresh().autoRefresh();
                        }
                    });
                }
                scrollableLayout.setCurrentScrollableContainer(personalWorksTable);
            }
        }
    }

    /**
     * The adapter exists only after the button_qingyinghui branch of onClick has run, and
     * qijingDataList must not be null. On a refresh the adapter is cleared; an empty first page
     * shows the empty view, and any other page installs the load-more footer, whose handler asks
     * for the next page. On a later page, an empty result stops loading and shows the no-more
     * footer. The batch is then flagged and appended.
     */
    public void setQingYingHuiDataList(List<QijingData> qijingDataList, boolean refresh) {
        if (refresh) {
            if (qijingDataList.size() == 0) {
                qingyinghuiTableAdapter.clear();
                qingyinghuiTable.setEmptyViewShowRecyclerView(true);
            } else {
                qingyinghuiTableAdapter.clear();
                if (qijingDataList.size() >= 1) {
                    qingyinghuiTableAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                        @Override
                        public void loadMore() {
                            LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
                            String lat = locationData.lat + "";
                            String lon = locationData.lon + "";
                            qingyinghuiPresenter.getQingYingHuiList(false, lat, lon);
                        }
                    });
                } else {
                    qingyinghuiTableAdapter.setNoMore(R.layout.view_nomore);
                }
            }
        } else {
            if (qijingDataList.size() == 0) {
                qingyinghuiTableAdapter.stopMore();
                qingyinghuiTableAdapter.setNoMore(R.layout.view_nomore);
            }

        }
        // Flags rows by index within this batch: 0, 2, 4 get isHigh true and 1, 3, 5 get false, so
        // 3 items give true, false, true. The count restarts with each batch, so a batch that
        // follows an odd-sized one also starts with true.
        for (int i = 0; i < qijingDataList.size(); i++) {
            if ((i + 1) % 2 == 0) {
                qijingDataList.get(i).isHigh = false;
            } else {
                qijingDataList.get(i).isHigh = true;
            }
        }
        qingyinghuiTableAdapter.addAll(qijingDataList);
    }

    /**
     * Same paging rules as setQingYingHuiDataList, without the row flags. The adapter exists only
     * after the button_personal_works branch of onClick has run, and creationList must not be
     * null.
     */
    public void setPersonalWorksDataList(List<AddCreationRequest> creationList, boolean refresh) {
        if (refresh) {
            if (creationList.size() == 0) {
                personalWorksTableAdapter.clear();
                personalWorksTable.setEmptyViewShowRecyclerView(true);
            } else {
                personalWorksTableAdapter.clear();
                if (creationList.size() >= 1) {
                    personalWorksTableAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                        @Override
                        public void loadMore() {
                            personalWorksPresenter.getPersonalWorksList(false);
                        }
                    });
                } else {
                    personalWorksTableAdapter.setNoMore(R.layout.view_nomore);
                }
            }
        } else {
            if (creationList.size() == 0) {
                personalWorksTableAdapter.stopMore();
                personalWorksTableAdapter.setNoMore(R.layout.view_nomore);
            }
        }
        personalWorksTableAdapter.addAll(creationList);
    }


    /**
     * Static, so it holds no reference to the fragment. Every page it creates is recorded in the
     * shared fragments list, in the order getItem is called, which page selection treats as page
     * order.
     */
    static class TemplatePagerAdapter extends FragmentStatePagerAdapter {
        List<TemplateCategory> categoryList;

        public TemplatePagerAdapter(FragmentManager fm, List<TemplateCategory> categories) {
            super(fm);
            this.categoryList = categories;
        }

        /**
         * Creates a QiJingFragment for the category id (0 for the "all" page) and records it
         * unless fragments already holds an equal entry. A null category yields no fragment.
         */
        @Override
        public Fragment getItem(int position) {
            TemplateCategory category = categoryList.get(position);
            if (category != null) {
                QiJingFragment fragment = QiJingFragment.newInstance(category.id);
                if (!fragments.contains(fragment)) {
                    fragments.add(fragment);
                }
                return fragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return categoryList != null ? categoryList.size() : 0;
        }
    }

    /**
     * Inner rather than static, because it calls the fragment's getContext for density and for the
     * image views.
     */
    class AdPagerAdapter extends PagerAdapter {

        int dp_160;
        List<AdInfo> adInfos;
        ViewGroup.LayoutParams params;

        public AdPagerAdapter(List<AdInfo> adInfos) {
            this.adInfos = adInfos;
            // Converts 160 dp to pixels for the current screen density. Every page shares this
            // single full-width LayoutParams object.
            dp_160 = DisplayUtil.dip2px(getContext(), 160.0F);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp_160);
        }

        @Override
        public int getCount() {
            return adInfos != null ? adInfos.size() : 0;
        }

        @Override
        public SimpleDraweeView instantiateItem(ViewGroup container, int position) {
            AdInfo adInfo = adInfos.get(position);
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            // The tag carries the AdInfo, so the click listener can recover it from the clicked
            // view.
            imageView.setTag(adInfo);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdInfo adInfo = (AdInfo) v.getTag();
                }
            });
            imageView.setLayoutParams(params);
            DisplayUtil.loadImg(imageView, adInfo.adUrl);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((SimpleDraweeView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
