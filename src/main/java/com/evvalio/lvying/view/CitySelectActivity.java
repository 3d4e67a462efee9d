/*
 * Lets the user pick a city from the list that CityPresenter loads, split into two tabs by isHkmt,
 * with a search box, hot-city tags, a letter side bar and a located-city shortcut. The loaded list
 * fills originData and allOriginData. filterCity takes one tab's subset into tabData and
 * hotCityNames, and handleData then copies a list into cityBeans, which the RecyclerView reads,
 * and rebuilds the letter index. A choice is committed by saving it under "CityName" with
 * SPHelper, posting a RefreshTemplateEvent and finishing. The location listener is registered in
 * onCreate and removed in onDestroy, and a location request starts only after both location
 * permissions are granted.
 */
package com.evvalio.lvying.view;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.helper.ToastHelper;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.presenter.CityPresenter;
import com.evvalio.lvying.utils.CallBackFunUtil;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements LocationModel.LocationListener {
    private TagFlowLayout hotCityLayout;
    @BindView(R.id.side_bar)
    WaveSideBar sideBar;
    @BindView(R.id.rv_contacts)
    RecyclerView rvContacts;
    @BindView(R.id.tv_cur_city)
    TextView tvCurCity;
    /**
     * Stays null until loading succeeds, and handleInputString returns early while it is null, so
     * typing before the load ends changes nothing.
     */
    private ArrayList<CityBean> originData;
    /**
     * Index 0 is the domestic tab title and index 1 the Hong Kong, Macao and Taiwan title;
     * filterCity compares the tab text with index 1 to pick the subset.
     */
    private String[] cityTypes = null;
    private CityPresenter cityPresenter;
    @BindView(R.id.city_type_tab_layout)
    SlidingTabLayout cityTypeTabLayout;
    @BindView(R.id.et_search)
    EditText etSearch;
    /**
     * Name of the chosen city, compared with each row's cname to show the check mark; it starts
     * from the intent extra and changes on row taps.
     */
    private String selectName;
    @BindView(R.id.act_city_all)
    TextView allTvBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the tabs and the load callback use it; getString needs the Activity
        // context, so it runs after super.onCreate.
        cityTypes = new String[]{getString(R.string.domestic), getString(R.string.HongKongMacaoAndTaiwan)};
        setContentView(R.layout.act_city_select);
        ButterKnife.bind(this);
        setCenterTitle("城市");
        cityPresenter = new CityPresenter(this);
        showProgressDialog("正在加载...");
        cityPresenter.getAllCity(new CityPresenter.DataCallback<ArrayList<CityBean>>() {
            @Override
            public void onSuccess(ArrayList<CityBean> data) {
                originData = data;
                // Tab filtering reads allOriginData while search reads originData; both hold the
                // same loaded cities.
                allOriginData.addAll(originData);
                // The list opens on the domestic tab.
                filterCity(cityTypes[0]);
                hideProgressDialog();
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.show(msg);
                hideProgressDialog();
            }
        });
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads cityBeans, which stays empty until handleData fills it.
        rvContacts.setAdapter(new CityAdapter());

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // headerIndex maps a letter to the first row of its group, so the list jumps to
                // that group's header; out-of-range positions fall back to the top.
                int position = headerIndex.get(index);
                if (position < 0) {
                    position = 0;
                }
                if (position >= cityBeans.size()) {
                    position = 0;
                }
                rvContacts.getLayoutManager().scrollToPosition(position);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters again; clearing the box restores the current tab's full list.
                handleInputString(s.toString());
            }
        });

        // Preselects the city passed in and shows it as the current city until a location fix
        // replaces the text.
        // MoBanFragment puts the label's CharSequence.
        CharSequence city = getIntent().getCharSequenceExtra("city");
        selectName = city == null ? null : city.toString();
        tvCurCity.setText(selectName);
        // The tab callback passes the tab title, which filterCity matches against cityTypes.
        cityTypeTabLayout.setCallBackFunUtil(new CallBackFunUtil() {
            @Override
            public void callBackFun() {

            }

            @Override
            public void callBackFun(Object obj) {
                if (obj != null) {
                    filterCity(obj.toString());
                }
            }
        });
        // No ViewPager is attached; the layout only shows the two titles and reports taps through
        // the callback.
        cityTypeTabLayout.setViewPager(null, cityTypes);
        // Registered before the permission request so that a fix started by startLoca reaches
        // onLocationCallback.
        LocationModel.getInstance().addLocationListener(this);
        getPermission();
    }

    /**
     * If either permission is denied, no location is started and the current-city label keeps the
     * name passed in.
     */
    private void getPermission() {
        PermissionX.init(this).permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ).onExplainRequestReason(new ExplainReasonCallback() {
            @Override
            public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                scope.showRequestReasonDialog(deniedList, "请开启定位权限", "同意", "取消");
            }
        }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                scope.showForwardToSettingsDialog(deniedList, "请前往设置中开启定位权限", "同意", "取消");
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                if (allGranted) {
                    LocationModel.getInstance().startLoca();
                }
            }
        });
    }

    /**
     * Hot city names of the current tab in list order; tag positions index into this list, so it
     * is rebuilt together with the tag adapter.
     */
    private final List<String> hotCityNames = new ArrayList<>();

    /**
     * Example: the title equal to cityTypes[1] keeps cities with isHkmt == 1, and any other title
     * keeps every city whose isHkmt is not 1.
     */
    private void filterCity(String cityType) {
        List<CityBean> cityBeans = new ArrayList<>();
        for (CityBean cityBean : allOriginData) {
            if (cityType.equals(cityTypes[1])) {
                if (cityBean.isHkmt == 1) {
                    cityBeans.add(cityBean);
                }
            } else {
                if (cityBean.isHkmt != 1) {
                    cityBeans.add(cityBean);
                }
            }
        }
        hotCityNames.clear();
        for (CityBean cityBean : cityBeans) {
            if (cityBean.isHot == 1) {
                hotCityNames.add(cityBean.cname);
            }
        }
        // Kept so that an empty search can restore this tab's list.
        tabData = cityBeans;

        // The view lookup and click listener are set up once; later tab switches only replace the
        // adapter.
        if (hotCityLayout == null) {
            hotCityLayout = findViewById(R.id.hot_city_layout);
            hotCityLayout.setMaxSelectCount(1);
            hotCityLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (hotCityLayout.getSelectedList() != null && hotCityLayout.getSelectedList().size() > 0) {
                        // The tapped name is used as a search term, so every city whose name
                        // contains it is shown, from either tab.
                        handleInputString(hotCityNames.get(hotCityLayout.getSelectedList().iterator().next()));
                    } else {
                        // With no tag selected, the empty search shows every city of the tab.
                        handleInputString("");
                    }
                    return true;
                }
            });
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        hotCityLayout.setAdapter(new TagAdapter<String>(hotCityNames.toArray(new String[hotCityNames.size()])) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tag_text_view,
                        hotCityLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        // Shows the tab's full list and its letter index.
        handleData(cityBeans);
    }

    /**
     * tv_ok commits selectName only when it is non-empty; act_city_all commits the fixed
     * nationwide label instead.
     */
    @OnClick({R.id.act_city_all, R.id.tv_ok})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                if (!TextUtils.isEmpty(selectName)) {
                    SPHelper.saveString(this, "CityName", selectName);
                    RefreshTemplateEvent event = new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_CHANGE_CITY);
                    event.data = selectName;
                    EventBusCenter.post(event);
                }
                break;
            case R.id.act_city_all:
                SPHelper.saveString(this, "CityName", "全国");
                RefreshTemplateEvent event = new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_CHANGE_CITY);
                event.data = "全国";
                EventBusCenter.post(event);
                break;
        }
        // Runs for both buttons, including when tv_ok had no name to save.
        finish();
    }

    /**
     * Substring search over every loaded city, not just the current tab; no match shows a toast
     * and leaves the list empty.
     */
    private void handleInputString(String input) {
        if (originData == null) return;
        if (TextUtils.isEmpty(input)) { //空字符串，显示当前标签的全部城市
            handleData(tabData);
            return;
        }
        ArrayList<CityBean> temp = new ArrayList<>();
        for (CityBean data : originData) {
            if (!TextUtils.isEmpty(data.cname) && data.cname.contains(input)) {
                temp.add(data);
            }
        }
        if (temp.isEmpty()) ToastUtils.show("找不到匹配的城市");
        handleData(temp);
    }

    /**
     * Replaces cityBeans and rebuilds headerIndex and the side bar letters; a new group starts
     * wherever fisChar differs from the previous item, e.g. A, A, B, B gives A→0 and B→2.
     */
    private void handleData(List<CityBean> data) {
        cityBeans.clear();
        // Refreshes right after the clear, so a null list leaves an empty, redrawn list.
        rvContacts.getAdapter().notifyDataSetChanged();
        if (data == null) return;
        cityBeans.addAll(data);
        headerIndex.clear();
        List<String> sideBarIndexes = new ArrayList<>();
        String chHeader = "";
        for (int i = 0; i < data.size(); i++) {
            CityBean item = data.get(i);
            if (!StringUtils.equals(chHeader, item.fisChar)) {
                chHeader = item.fisChar;
                headerIndex.put(item.fisChar, i);
                sideBarIndexes.add(item.fisChar);
            }
        }
        rvContacts.getAdapter().notifyDataSetChanged();
        sideBar.setIndexItems(sideBarIndexes.toArray(new String[sideBarIndexes.size()]));
    }

    /**
     * The full loaded list, used as the source for tab filtering.
     */
    private List<CityBean> allOriginData = new ArrayList<>();
    /** 当前标签（国内或港澳台）的城市 */
    private List<CityBean> tabData = new ArrayList<>();
    /**
     * Letter to position of the first row with that fisChar in cityBeans.
     */
    private HashMap<String, Integer> headerIndex = new HashMap<>();
    /**
     * Backing list shared by CityAdapter and CityViewHolder; handleData is the method that
     * replaces its contents.
     */
    private ArrayList<CityBean> cityBeans = new ArrayList<>();

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationModel.getInstance().removeLocationListener(this);
    }

    /**
     * A row shows its letter header only at the start of its group; a tap sets selectName and
     * redraws all rows so that the check moves to the tapped name.
     */
    private class CityViewHolder extends BaseViewHolder implements View.OnClickListener {

        private TextView tvheader;
        private TextView tvCity;
        private ImageView ivCheck;

        public CityViewHolder(View itemView) {
            super(itemView);
            tvheader = $(R.id.tv_head);
            tvCity = $(R.id.tv_city);
            ivCheck = $(R.id.iv_check);
            ivCheck.setColorFilter(getResources().getColor(R.color.colorPrimary));
            itemView.setOnClickListener(this);
        }

        public void bindData(int position) {
            if (position >= 0 && position < cityBeans.size()) {
                // Example: rows 2 and 3 both have fisChar B, so row 3 hides its header and row 2
                // shows B.
                if (position != 0 && StringUtils.equals(cityBeans.get(position).fisChar, cityBeans.get(position - 1).fisChar)) {
                    tvheader.setVisibility(View.GONE);
                } else {
                    tvheader.setVisibility(View.VISIBLE);
                    tvheader.setText(cityBeans.get(position).fisChar);
                }
                String cityName = cityBeans.get(position).cname;
                tvCity.setText(cityName);
                if (StringUtils.equals(cityName, selectName)) {
                    ivCheck.setVisibility(View.VISIBLE);
                } else {
                    ivCheck.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping only marks the city; it is saved when tv_ok is pressed.
            selectName = tvCity.getText().toString();
            rvContacts.getAdapter().notifyDataSetChanged();
        }
    }

    private class CityAdapter extends RecyclerView.Adapter<CityViewHolder> {

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_city_item, parent, false);
            return new CityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return cityBeans == null ? 0 : cityBeans.size();
        }
    }

    /**
     * A null or empty city is ignored; otherwise the label shows the located city and becomes a
     * one-tap shortcut that saves and posts it like tv_ok, then finishes.
     */
    @Override
    public void onLocationCallback(LocationModel.LocationData locData) {
        if (locData != null) {
            Log.e("单次定位", locData.city + "__");
            if (locData.city != null && !TextUtils.isEmpty(locData.city)) {
                ToastHelper.showToast("定位成功");
                tvCurCity.setText(locData.city);
                tvCurCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPHelper.saveString(CitySelectActivity.this, "CityName", locData.city);
                        RefreshTemplateEvent event = new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_CHANGE_CITY);
                        event.data = locData.city;
                        EventBusCenter.post(event);
                        finish();
                    }
                });
            }
        }
    }
}
