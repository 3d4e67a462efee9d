/*
 * Fills one visitor-record row of a list from a ScenicVisitBean or, when built with view type 0,
 * the list's header. The three-argument constructor chooses which group of views to bind and
 * stores the view type. setData branches on that same value, so each call writes only to the views
 * that constructor bound.
 */
package com.evvalio.lvying.view.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.ScenicVisitBean;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ScenicVisitViewHolder extends BaseViewHolder<ScenicVisitBean> {

    TextView titleTv;
    SimpleDraweeView sdvCover;

    TextView nameTv;
    TextView timeTv;
    TextView infoTv;
    TextView mobanTv;
    private TextView headNumTv;
    private TextView headTxtTv;
    private TextView headTimeTv;
    private TextView headTempleTv;
    /**
     * Zero selects the header layout in the three-argument constructor and in setData; any other
     * value means a normal visitor row.
     */
    private int viewType;

    public ScenicVisitViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_ss_visit);
        this.titleTv = $(R.id.item_ss_visit_title);
        this.sdvCover = $(R.id.item_ss_visit_img);
        this.nameTv = $(R.id.item_ss_visit_name);
        this.timeTv = $(R.id.item_ss_visit_time);
        this.infoTv = $(R.id.item_ss_visit_info);
        this.mobanTv = $(R.id.item_ss_visit_moban);
    }

    /**
     * itemType is passed to the base class as the layout, so it must name a layout that contains
     * the ids bound for the given viewType.
     */
    public ScenicVisitViewHolder(ViewGroup parent, int itemType, int viewType) {
        super(parent, itemType);
        this.viewType = viewType;
        if (viewType != 0) {
            this.titleTv = $(R.id.item_ss_visit_title);
            this.sdvCover = $(R.id.item_ss_visit_img);
            this.nameTv = $(R.id.item_ss_visit_name);
            this.timeTv = $(R.id.item_ss_visit_time);
            this.infoTv = $(R.id.item_ss_visit_info);
            this.mobanTv = $(R.id.item_ss_visit_moban);
        } else {//列表head
            this.headNumTv = $(R.id.act_ss_list_num);
            this.headTxtTv = $(R.id.act_ss_tv2);
            this.headTimeTv = $(R.id.act_scenic_list_date);
            this.headTempleTv = $(R.id.act_scenic_list_temple_name);
        }
    }

    @Override
    public void setData(ScenicVisitBean data) {
        super.setData(data);
        if (viewType != 0) {
            ViewUtils.displayImage(sdvCover, data.getTouristImg(), 0, 0);
            // Joins IP and city with a space after the visitor-IP label; a null value appears as
            // the text "null" through string concatenation.
            String sb = "访客IP：" +
                    data.getIp() + " " +
                    data.getCity();
            titleTv.setText(sb);
            nameTv.setText(data.getTouristName());
            timeTv.setText(data.getTime());
            infoTv.setText("作品：" + "【" + data.getCreationName() + "】");
            mobanTv.setText("模版：" + "【" + data.getTemplateName() + "】");
        } else {
            // The header fills time and template only when a template name is present; otherwise
            // those two views keep whatever text they had from an earlier bind.
            String templeName = data.getTemplateName();
            if (templeName != null) {
                headTimeTv.setText(data.getTime());
                headTempleTv.setText("模版：" + templeName);
            }
            // In the header, the number view receives the city and the text view receives the
            // tourist name.
            headNumTv.setText(data.getCity());
            headTxtTv.setText(data.getTouristName());
        }
    }
}
