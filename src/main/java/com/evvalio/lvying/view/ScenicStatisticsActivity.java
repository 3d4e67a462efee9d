/*
 * Shows total, monthly and weekly counts of visits and orders from the presenter's site
 * statistics, which are requested once in onCreate. Tapping the visit or order block opens
 * ScenicListActivity in the matching mode, with the last shown total as "nums".
 */
package com.evvalio.lvying.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.SatisticsCountBean;
import com.evvalio.lvying.bean.ScenicSatisticsBean;
import com.evvalio.lvying.presenter.ScenicSatisticsPresenter;

public class ScenicStatisticsActivity extends BaseActivity {

    @BindView(R.id.act_visit_all)
    TextView visitAllTv;
    @BindView(R.id.act_visit_m)
    TextView visitMTv;
    @BindView(R.id.act_visit_w)
    TextView visitWTv;

    @BindView(R.id.act_order_all)
    TextView allOrderTv;
    @BindView(R.id.act_order_m)
    TextView mOrderTv;
    @BindView(R.id.act_order_w)
    TextView wOrderTv;

    /**
     * Both are 0 until showData runs, so a tap before the data arrives sends 0 as "nums".
     */
    private int visitAllNum;
    private int orderAllNum;

    ScenicSatisticsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scenic_statistics);
        ButterKnife.bind(this);
        setCenterTitle("景区统计");
        presenter = new ScenicSatisticsPresenter(this);
        presenter.getSiteStatistics();
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @OnClick({R.id.act_order_num_layout, R.id.act_visit_num_layout})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.act_order_num_layout:
                Intent intent1 = new Intent(this,ScenicListActivity.class);
                // Type 1 opens the order list, and type 0 below opens the visit list.
                intent1.putExtra("type",1);
                intent1.putExtra("nums",orderAllNum);
                startActivity(intent1);
                break;
            case R.id.act_visit_num_layout:
                Intent intent = new Intent(this,ScenicListActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("nums",visitAllNum);
                startActivity(intent);
                break;

        }
    }

    /**
     * Both count objects must be present, since each is used without a null check. The totals are
     * cached for the click handler, and every count is turned into text by string concatenation.
     */
    public void showData(ScenicSatisticsBean bean){
        SatisticsCountBean orderBean = bean.getOrderCount();
        SatisticsCountBean visitBean = bean.getVisitCount();
        orderAllNum = orderBean.getTotalCount();
        visitAllNum = visitBean.getTotalCount();

        visitAllTv.setText(""+visitBean.getTotalCount());
        visitMTv.setText(""+visitBean.getMonthCount());
        visitWTv.setText(""+visitBean.getWeekCount());

        allOrderTv.setText(""+orderBean.getTotalCount());
        wOrderTv.setText(""+orderBean.getWeekCount());
        mOrderTv.setText(""+orderBean.getMonthCount());
    }
}
