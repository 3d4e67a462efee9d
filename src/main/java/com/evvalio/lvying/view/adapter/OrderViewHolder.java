/*
 * Shows one Template as an order row with cover image, title, order number, creation time and
 * price. The price appears only for items not bought free; it is stored in cents and shown with
 * two decimals.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class OrderViewHolder extends BaseViewHolder<Template> {

    SimpleDraweeView sdvCover;
    TextView tvOrderTime;
    TextView tvOrderNo;
    TextView tvOrderPrice;
    TextView tvOrderTitle;

    public OrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_view_order);
        sdvCover = $(R.id.sdv_cover);
        tvOrderTime = $(R.id.tv_order_time);
        tvOrderNo = $(R.id.tv_order_no);
        tvOrderPrice = $(R.id.tv_order_price);
        tvOrderTitle = $(R.id.tv_order_title);
    }

    @Override
    public void setData(Template data) {
        super.setData(data);
        ViewUtils.displayImage(sdvCover, data.mainPic, 0, 0);
        tvOrderTitle.setText(data.name);
        // The label prefix reads "order number:" and is followed by the raw value.
        tvOrderNo.setText("订单号：" + data.orderNo);
        tvOrderTime.setText(data.createTime);
        // A freeBuy of 1 marks a free purchase and hides the price. Any other value, 0 included,
        // shows it.
        if (data.freeBuy!=1) {
            // activePrice is divided by 100f, so 1999 shows as " ¥19.99". String.format uses the
            // default locale, which can change the decimal separator.
            tvOrderPrice.setText(String.format(" ¥%.2f", (data.activePrice/100f)));
            tvOrderPrice.setVisibility(View.VISIBLE);
        }else{
            tvOrderPrice.setVisibility(View.GONE);
        }
    }
}
