/*
 * Shows one paged list, either visit records or orders, depending on the "type" extra read into
 * fromType (0 or missing means visits, anything else means orders). initView builds the matching
 * adapter and a refresh handler, then starts a refresh. Every request reads the shared filter
 * fields startTime, endTime and proId. showVisitList and showOrderList take each page and put a
 * summary header row at position 0 on refresh. The date button opens ScenicSearchActivity with
 * request code 1001, and its result replaces the filter and refreshes again.
 */
package com.evvalio.lvying.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.ScenicOrderBean;
import com.evvalio.lvying.bean.ScenicVisitBean;
import com.evvalio.lvying.presenter.ScnicPresenter;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.view.adapter.ScenicOrderViewHolder;
import com.evvalio.lvying.view.adapter.ScenicVisitViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ScenicListActivity extends BaseActivity{

    @BindView(R.id.rv_ss_list)
    EasyRecyclerView recycle;

    /**
     * Must be set before initView runs, because the refresh handler and the load-more handlers
     * call it.
     */
    ScnicPresenter presenter;

    RecyclerArrayAdapter<ScenicOrderBean> orderAdapter;
    RecyclerArrayAdapter<ScenicVisitBean> visitAdapter;

    /**
     * Filter for every presenter request. templateName is only shown in the header row and is not
     * sent.
     */
    private String startTime,endTime,templateName;
    private int proId;

    /**
     * Fixed for the life of the screen. It decides which adapter exists, so only one of
     * orderAdapter and visitAdapter is ever non-null.
     */
    private int fromType;   // 0 : 浏览记录 1：订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scenic_list);
        ButterKnife.bind(this);
        // A missing extra gives 0, so the screen falls back to visit mode.
        fromType = getIntent().getIntExtra("type",0);
        presenter = new ScnicPresenter(this);
        // The first automatic refresh sends these empty dates and -1 until a search result
        // replaces them.
        startTime = "";
        endTime  = "";
        proId = -1;
        initView();
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the search screen closes without calling setResult, for example on
        // back, so the old filter stays and nothing reloads. resultCode is not checked.
        if(data!=null && requestCode==1001){
            proId = data.getIntExtra("proId",-1);
            startTime = data.getStringExtra("startTime");
            endTime = data.getStringExtra("endTime");
            templateName = data.getStringExtra("name");
            // Posted to the view's queue so the pull-to-refresh starts after this callback
            // returns. The refresh handler then requests page one with the new filter.
            recycle.post(new Runnable() {
                @Override
                public void run() {
                    recycle.getPtrRefresh().autoRefresh();
                }
            });
        }
    }

    private void initView(){
        // Spacing and layout manager are set on the inner RecyclerView before either adapter is
        // attached.
        configRecycleView(recycle.getRecyclerView());
        if(fromType==0){
            setCenterTitle("浏览统计");
            visitAdapter = new RecyclerArrayAdapter<ScenicVisitBean>(this) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    // viewType 0 is used only for position 0, which holds the summary bean added
                    // on refresh. It gets the shared head layout; every other row gets the visit
                    // item layout.
                    if(viewType == 0){
                        return new ScenicVisitViewHolder(parent,R.layout.item_ss_rv_head,viewType);
                    }else{
                        return new ScenicVisitViewHolder(parent,R.layout.item_ss_visit,viewType);
                    }
                }

                @Override
                public int getViewType(int position) {
                    if(position == 0){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            };
            recycle.setAdapter(visitAdapter);
            // resumeMore is called both when the error view appears and when it is tapped, so
            // paging can try the same page again.
            visitAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {
                    visitAdapter.resumeMore();
                }

                @Override
                public void onErrorClick() {
                    visitAdapter.resumeMore();
                }
            });
            visitAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
        }else{
            setCenterTitle("订单统计");
            // Same structure as the visit branch, but with order beans, the order item layout and
            // order requests.
            orderAdapter = new RecyclerArrayAdapter<ScenicOrderBean>(this) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return viewType == 0 ? new ScenicOrderViewHolder(parent,R.layout.item_ss_rv_head,viewType) : new ScenicOrderViewHolder(parent,R.layout.item_ss_order,viewType);
                }

                @Override
                public int getViewType(int position) {
                    if(position == 0){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            };
            recycle.setAdapter(orderAdapter);
            orderAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {
                    orderAdapter.resumeMore();
                }

                @Override
                public void onErrorClick() {
                    orderAdapter.resumeMore();
                }
            });
            orderAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
        }
        // The pull-to-refresh always asks for the first page (refresh = true), picking the request
        // by fromType.
        recycle.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(fromType==0){
                    presenter.getVisitRecordList(true,startTime,endTime,proId);
                }else{
                    presenter.getBuyerInfoList(true,startTime,endTime,proId);
                }
            }
        });

        // Starts the first load as soon as the list is attached, without the user pulling.
        recycle.post(new Runnable() {
            @Override
            public void run() {
                recycle.getPtrRefresh().autoRefresh();
            }
        });
    }

    private void configRecycleView(RecyclerView rv) {
        // Items are separated by the 16px dimension. Edge, start and header/footer padding are
        // turned off, so the space goes only between rows.
        SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        rv.addItemDecoration(itemDecoration);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Called after every reply and error, so a failed refresh or page also stops the spinner.
     */
    @Override
    public void competedView() {
        recycle.refreshComplete();
    }

    @OnClick(R.id.act_ss_btn_date)
    public void onClick() {
        Intent intent = new Intent(this,ScenicSearchActivity.class);
        startActivityForResult(intent,1001);
    }

    /**
     * On refresh the adapter is cleared and a summary bean is put first: the template name,
     * "startTime 至 endTime", and nums as text in the city field. For example, nums 12 gives city
     * "12". The list passed in is changed in place.
     */
    public void showVisitList(boolean refresh,List<ScenicVisitBean> visitList,int nums){
        // Stops the refresh spinner for load-more pages as well as refreshes.
        recycle.refreshComplete();
        if(refresh){
            visitAdapter.clear();
            // A null first page still gets a header row, so the list is never blank after a
            // refresh.
            if(visitList==null) visitList = new ArrayList<>();
            ScenicVisitBean bean = new ScenicVisitBean();
            bean.setTemplateName(templateName);
            bean.setTime(startTime+" 至 "+endTime);
            bean.setCity(""+nums);
            bean.setTouristName("浏览/次");
            visitList.add(0,bean);
        }
        // Only a null load-more page reaches this. It leaves the list and paging state as they
        // are.
        if(visitList==null){
            return;
        }
        // After a refresh the size is at least 1 (the header), so load-more is always armed. Only
        // an empty later page shows the no-more footer and stops paging.
        if(visitList.size()>0){
            visitAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    // Next page with the filter current at the moment of loading, not the one in
                    // force when the handler was set.
                    presenter.getVisitRecordList(false,startTime,endTime,proId);
                }
            });
        }else{
            visitAdapter.setNoMore(R.layout.view_nomore);
            visitAdapter.stopMore();
        }
        // Appends after the header and any earlier pages.
        visitAdapter.addAll(visitList);
    }

    /**
     * Mirrors showVisitList for orders. The header puts nums in the order-number field, the date
     * range in the pay-time field and a fixed label in the buyer-name field.
     */
    public void showOrderList(boolean refresh,List<ScenicOrderBean> orderList,int nums){
        recycle.refreshComplete();
        if(refresh){
            orderAdapter.clear();
            if(orderList==null) orderList = new ArrayList<>();
            ScenicOrderBean bean = new ScenicOrderBean();
            bean.setTemplateName(templateName);
            bean.setPayTime(startTime+" 至 "+endTime);
            bean.setOrderNo(""+nums);
            bean.setBuyerName("/单");
            orderList.add(0,bean);
        }

        // Reached only for a null load-more page; the adapter is left unchanged.
        if(orderList==null){
            return;
        }
        // A refresh always arms load-more because of the header row. An empty later page ends
        // paging with the no-more footer.
        if(orderList.size()>0){
            orderAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    presenter.getBuyerInfoList(false,startTime,endTime,proId);
                }
            });
        }else{
            orderAdapter.setNoMore(R.layout.view_nomore);
            orderAdapter.stopMore();
        }
        orderAdapter.addAll(orderList);
    }

}
