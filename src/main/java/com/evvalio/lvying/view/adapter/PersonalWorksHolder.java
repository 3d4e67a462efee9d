/*
 * Binds an AddCreationRequest into the shared item_template layout as a grid cell. It shows the
 * work's picture, a small title and its director, and hides location and price. The cell width is
 * half the screen after 35dp of spacing. setData sizes the container, then makes the image 5dp
 * smaller than it on each axis.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonalWorksHolder extends BaseViewHolder<AddCreationRequest> {
    /**
     * Two columns: screen width minus 35dp, halved. If the screen is 1080px and 35dp converts to
     * 105px, width is (1080 - 105) / 2 = 487 with integer division.
     */
    int width = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 35)) / 2;
    SimpleDraweeView img;
    TextView title, locationText;
    TextView tv_user_name;
    private RelativeLayout relativeLayout;
    TextView tvPrice;

    public PersonalWorksHolder(ViewGroup parent) {
        super(parent, R.layout.item_template);
        relativeLayout = $(R.id.relativeLayout);

    }

    @Override
    public void setData(AddCreationRequest data) {
        if (data == null) {
            return;
        }
        img = $(R.id.iv_img);
        title = $(R.id.tv_title);
        locationText = $(R.id.location_text);
        tvPrice = $(R.id.tv_price);
        tv_user_name = $(R.id.tv_user_name);
        if (data != null) {
            DisplayUtil.loadImg(img, data.mainPic);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // The title gets a fixed 30dp height, and the same 30dp is taken off the container
            // height below.
            title.getLayoutParams().height = DisplayUtil.dip2px(getContext(), 30);
            title.requestLayout();
            // The container is 30dp shorter than it is wide. Continuing the example with 30dp as
            // 90px, it is 487 wide by 397 high.
            layoutParams.height = width - DisplayUtil.dip2px(getContext(), 30);
            layoutParams.width = width;
            relativeLayout.setLayoutParams(layoutParams);
            // The image is 5dp smaller than the container in each direction, leaving a margin
            // inside it.
            img.getLayoutParams().width = layoutParams.width - DisplayUtil.dip2px(getContext(), 5);
            img.getLayoutParams().height = layoutParams.height - DisplayUtil.dip2px(getContext(), 5);
            img.requestLayout();
            title.setText(data.title);
            // setTextSize with one argument uses sp units.
            title.setTextSize(10);
            locationText.setText(data.tags);
            locationText.setVisibility(View.GONE);
            tv_user_name.setVisibility(View.VISIBLE);
            tv_user_name.setText(data.director);

            // Guarded so that a layout without tv_price doesn't throw here.
            if (tvPrice != null) {
                tvPrice.setVisibility(View.GONE);
            }
        }
    }
}
