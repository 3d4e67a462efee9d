/*
 * Binds a template to a horizontal card showing its cover, name, sold count and a "city
 * distanceKM" line. The image width is computed once per holder, and the distance string is
 * normalised in place on the Template during setData.
 */
package com.evvalio.lvying.view.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class HorizontalTemplateHolder extends BaseViewHolder<Template> {
    public HorizontalTemplateHolder(ViewGroup parent) {
        super(parent, R.layout.item_horizontal_template);
    }

    TextView locationText;
    TextView title;
    TextView soldText;
    SimpleDraweeView img;
    ImageView playImageView;

    /**
     * Two cards fit across the screen with three 10dp gaps. For example, a 1080px screen at 3px
     * per dp gives (1080 - 90) / 2 = 495px.
     */
    int width = (DisplayUtil.getScreenWidth(getContext()) - 3 * DisplayUtil.dip2px(getContext(), 10)) / 2;

    private RelativeLayout relativeLayout;

    {
        relativeLayout = $(R.id.relativeLayout);
    }

    @Override
    public void setData(Template data) {
        if (data == null) {
            return;
        }

        img = $(R.id.iv_img);
        title = $(R.id.tv_title);
        locationText = $(R.id.location_text);
        soldText = $(R.id.sold_text);
        DisplayUtil.loadImg(img, data.mainPic);
        // Only the width is set; the height comes from the layout.
        img.getLayoutParams().width = width;
        img.requestLayout();
        title.setText(data.name);
        // A missing distance becomes "0", and "12.345" is cut to "12.3". A trailing dot makes
        // substring throw, which is swallowed, so the value stays unchanged. The result is written
        // back into data.
        if (data.distance == null) {
            data.distance = "0";
        } else {
            if (data.distance.indexOf(".")!=-1){
                try {
                    data.distance = data.distance.substring(0, data.distance.indexOf(".")+2);
                }catch (Exception e){

                }
            }

        }
        locationText.setText(data.cityName + " " + data.distance + "KM");
        soldText.setText(String.valueOf(data.sellNum));
    }
}
