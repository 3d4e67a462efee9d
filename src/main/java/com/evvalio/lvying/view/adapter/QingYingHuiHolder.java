/*
 * Binds a QijingData into the shared item_template layout as a staggered card. It shows the
 * picture, the name, city plus distance, a browse count and the person's Chinese name, and hides
 * the price. Card height is 140dp, raised by 50dp for items marked isHigh, and the image takes the
 * container's width and height. The distance string is cut to one decimal and written back into
 * the item, so binding changes the model itself.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 旅影视频
 */

public class QingYingHuiHolder extends BaseViewHolder<QijingData> {
    /**
     * Evaluates as screen width minus dip2px(10) * 3 / 2, about 15dp in pixels, because
     * multiplication and division bind before the subtraction.
     */
    int width = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 10) * 3 / 2);
    SimpleDraweeView img;
    TextView title, locationText;
    TextView tvBrowseCount;
    TextView tv_user_name;
    private RelativeLayout relativeLayout;
    TextView tvPrice;

    public QingYingHuiHolder(ViewGroup parent) {
        super(parent, R.layout.item_template);
        relativeLayout = $(R.id.relativeLayout);

    }

    @Override
    public void setData(QijingData data) {
        if (data == null) {
            return;
        }
        img = $(R.id.iv_img);
        title = $(R.id.tv_title);
        locationText = $(R.id.location_text);
        tv_user_name = $(R.id.tv_user_name);
        tvPrice = $(R.id.tv_price);
        tvBrowseCount = $(R.id.tv_browse_count);
        if (data != null) {
            DisplayUtil.loadImg(img, data.getMainPic());

            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            int height = layoutParams.height;
            // 高的条目在默认 140dp 基础上加高
            if (data.isHigh){
                // Tall items add 50dp, and only when the height is exactly the 140dp default. A
                // height that is already raised stays as it is, so repeated binds don't keep
                // growing it.
                if (height== DisplayUtil.dip2px(getContext(), 140)){
                    height = height + DisplayUtil.dip2px(getContext(), 50);
                }
            }else{
                // Short items are always reset to 140dp, which undoes an earlier raise when a
                // recycled view is rebound.
                height = DisplayUtil.dip2px(getContext(), 140);
            }
            layoutParams.height = height;
            relativeLayout.setLayoutParams(layoutParams);
            // The image follows the container's width as the layout gave it, since setData leaves
            // that width unchanged.
            img.getLayoutParams().width = layoutParams.width;
            img.getLayoutParams().height = layoutParams.height;
            img.requestLayout();


            title.setText(data.getName());
            // A missing distance becomes "0", giving text such as "City 0KM".
            if (data.getDistance() == null) {
                data.setDistance("0");
            } else if (data.getDistance().indexOf(".") != -1) {
                try {
                    // Keeps one digit after the point, so "12.345" becomes "12.3". For "12." the
                    // end index 4 passes the length 3, substring throws, and the value is left as
                    // it was.
                    data.setDistance(data.getDistance().substring(0, data.getDistance().indexOf(".") + 2));
                } catch (Exception e) {

                }
            }
            // The trimmed distance was written back, so a second bind of the same item finds it
            // already cut.
            locationText.setText(data.getCityName() + " " + data.getDistance() + "KM");
            tvBrowseCount.setVisibility(View.VISIBLE);
            // A negative sellNum shows as 0, and the count goes into the browse-count field.
            tvBrowseCount.setText((data.getSellNum() < 0 ? 0 : data.getSellNum()) + "");
            tv_user_name.setVisibility(View.VISIBLE);
            // The prefix reads "name:".
            tv_user_name.setText("姓名:" + data.getChineseName());

            if (tvPrice != null) {
                tvPrice.setVisibility(View.GONE);
            }
        }
    }
}
