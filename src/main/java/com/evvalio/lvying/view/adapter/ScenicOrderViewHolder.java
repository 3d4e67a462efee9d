/*
 * Binds ScenicOrderBean values either as a buyer order row or as the list header. The constructor
 * that takes a layout id and viewType looks up only the views for its role. setData branches on
 * the same viewType, so a holder has to be bound the way it was built. The one-argument
 * constructor inflates item_ss_order and finds only the row views.
 */
package com.evvalio.lvying.view.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.ScenicOrderBean;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 景区订单列表条目，viewType 为 0 时作为列表头
 */
public class ScenicOrderViewHolder extends BaseViewHolder<ScenicOrderBean> {

    SimpleDraweeView sdvCover;
    TextView nameTv;
    TextView timeTv;
    TextView numTv;
    TextView mobanTv;

    private TextView headNumTv;
    private TextView headTxtTv;
    private TextView headTimeTv;
    private TextView headTempleTv;
    /**
     * Zero means header and any other value means order row. It is fixed at construction.
     */
    private int viewType;

    public ScenicOrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_ss_order);
        sdvCover = $(R.id.item_ss_order_img);
        nameTv = $(R.id.item_ss_order_name);
        timeTv = $(R.id.item_ss_order_time);
        numTv = $(R.id.item_ss_order_num);
        mobanTv = $(R.id.item_ss_order_moban);
    }

    /**
     * The caller supplies the layout, which must contain the ids for the chosen role.
     */
    public ScenicOrderViewHolder(ViewGroup parent, int id, int viewType) {
        super(parent, id);
        this.viewType = viewType;
        if (viewType != 0) {
            sdvCover = $(R.id.item_ss_order_img);
            nameTv = $(R.id.item_ss_order_name);
            timeTv = $(R.id.item_ss_order_time);
            numTv = $(R.id.item_ss_order_num);
            mobanTv = $(R.id.item_ss_order_moban);
        } else {
            headNumTv = $(R.id.act_ss_list_num);
            headTxtTv = $(R.id.act_ss_tv2);
            headTimeTv = $(R.id.act_scenic_list_date);
            headTempleTv = $(R.id.act_scenic_list_temple_name);
        }
    }

    @Override
    public void setData(ScenicOrderBean data) {
        super.setData(data);
        if (viewType != 0) {
            // The row shows the buyer's avatar and name, the pay time, the order number labelled
            // "order:" and the template name in brackets.
            ViewUtils.displayImage(sdvCover, data.getBuyerImg(), 0, 0);
            nameTv.setText(data.getBuyerName());
            timeTv.setText(data.getPayTime());
            numTv.setText("订单：" + data.getOrderNo());
            mobanTv.setText("模版：【" + data.getTemplateName() + "】");
        } else {
            // Header time and template are updated only when a template name exists. Otherwise
            // they keep what they showed before.
            String templeName = data.getTemplateName();
            if (templeName != null) {
                headTimeTv.setText(data.getPayTime());
                headTempleTv.setText("模版：" + templeName);
            }
            // The header reuses the bean's order number and buyer name fields to fill its count
            // and text views.
            headNumTv.setText(data.getOrderNo());
            headTxtTv.setText(data.getBuyerName());
        }
    }
}
