/*
 * Fills the item_partner_sell row from a PartnerSellItem, putting name into the title, tname into
 * the name field and otime into the date field as plain text.
 */
package com.evvalio.lvying.view.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.PartnerSellItem;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;

public class PartnerSellViewHolder extends BaseViewHolder<PartnerSellItem> {

    TextView tvTitle;
    TextView tvName;
    TextView tvDate;

    public PartnerSellViewHolder(ViewGroup parent) {
        // The three text views are found once here and reused for every item bound later.
        super(parent, R.layout.item_partner_sell);
        tvTitle = $(R.id.tv_title);
        tvName = $(R.id.tv_name);
        tvDate = $(R.id.tv_date);
    }

    @Override
    public void setData(PartnerSellItem data) {
        super.setData(data);
        tvTitle.setText(data.getName());
        tvName.setText(data.getTname());
        tvDate.setText(data.getOtime());
    }
}
