/*
 * Binds a TrendsBean into a trend row. The constructor binds the image, title and time views only
 * for a positive viewType, and setData fills them only when viewType is 1. Other types inflate
 * their layout but get no data.
 */
package com.evvalio.lvying.view.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.TrendsBean;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class TrendsHolder extends BaseViewHolder<TrendsBean> {
    SimpleDraweeView ivImg;
    TextView tvName;
    TextView timeTv;

    private int viewType;
    public TrendsHolder(ViewGroup parent,int viewType,int itemType) {
        super(parent,itemType);
        this.viewType = viewType;
        if (viewType > 0){
            ivImg = $(R.id.item_trends_img);
            tvName = $(R.id.item_trends_title);
            timeTv = $(R.id.item_trends_time);
        }
    }

    @Override
    public void setData(TrendsBean data) {
        if(data == null){
            return;
        }
        switch (viewType){
            default:
                break;
            case 1:
                DisplayUtil.loadImg(ivImg, data.getMainPic());
                // The HTML entities for curly double quotes in the name are replaced with straight
                // quotes before display.
                String txt = data.getName().replaceAll("&ldquo;","\"").replaceAll("&rdquo;","\"");
                tvName.setText(txt);
                timeTv.setText(data.getCreateTime());
                break;
        }
    }

}
