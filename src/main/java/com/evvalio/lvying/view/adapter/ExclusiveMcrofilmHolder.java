/*
 * Binds a template to a small tile showing its cover, name, sold count and a "city distanceKM"
 * line. setData looks up the child views on each bind and normalises the distance string in place
 * on the Template itself.
 */
package com.evvalio.lvying.view.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExclusiveMcrofilmHolder extends BaseViewHolder<Template> {
    public ExclusiveMcrofilmHolder(ViewGroup parent) {
        super(parent, R.layout.item_min_template);
    }

    TextView locationText;
    TextView title;
    TextView soldText;
    SimpleDraweeView img;

    int width;
    int height;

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
        if (data != null) {
            DisplayUtil.loadImg(img, data.mainPic);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            title.setText(data.name);
            title.setTextSize(10);

            soldText.setText(String.valueOf(data.sellNum));

            // A missing distance becomes "0". Otherwise the text is cut to one digit after the
            // first dot, so "12.345" becomes "12.3". With a trailing dot, as in "12.", the cut
            // index runs past the end and substring throws; the exception is swallowed and the
            // value stays as it was. Both changes are written back into data.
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
            // With cityName "X" and distance "12.3", the line shows "X 12.3KM".
            locationText.setText(data.cityName + " " + data.distance + "KM");
        }
    }
}
