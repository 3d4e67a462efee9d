/*
 * Binds a Template into the item_min_template row as a small square thumbnail, showing only the
 * main picture while the title, location and sold text are filled or hidden. The side length is
 * computed once per holder, and setData applies it to the line layout, the relative layout and the
 * image so all three match.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class MinTempHolder extends BaseViewHolder<Template> {
    /**
     * 37dp converted to pixels once, when the holder is created, and reused as both width and
     * height on every bind.
     */
    int width = DisplayUtil.dip2px(getContext(), 37);
    SimpleDraweeView img;
    TextView title, locationText;
    TextView soldText;
    private RelativeLayout relativeLayout;
    private LinearLayout line_layout;

    public MinTempHolder(ViewGroup parent) {
        super(parent, R.layout.item_min_template);
        relativeLayout = $(R.id.relativeLayout);
        line_layout = $(R.id.line_layout);

    }

    @Override
    public void setData(Template data) {
        if (data == null) {
            return;
        }
        // Views are looked up on each bind. Only relativeLayout and line_layout are cached in the
        // constructor.
        img = $(R.id.iv_img);
        title = $(R.id.tv_title);
        locationText = $(R.id.location_text);
        soldText = $(R.id.sold_text);
        soldText.setVisibility(View.GONE);
        if (data != null) {
            DisplayUtil.loadImg(img, data.mainPic);
            // line_layout's params are edited in place and get no setLayoutParams call of their
            // own.
            line_layout.getLayoutParams().width = width;
            line_layout.getLayoutParams().height = width;
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            relativeLayout.setLayoutParams(layoutParams);
            // The image copies the square size from the relative layout's params, so it fills that
            // container exactly.
            img.getLayoutParams().width = layoutParams.width;
            img.getLayoutParams().height = layoutParams.height;
            img.requestLayout();
            title.setText(data.name);
            locationText.setText(data.cityName);
            // Text is set before the views are hidden, so they hold the current item's values even
            // though only the picture shows.
            locationText.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }
    }
}
