/*
 * Shows a creation as a compact square-ish image tile about a third of the screen wide. The title,
 * tags and price are hidden, and the large play icon is shown instead of the small one. The tile
 * width is computed once per holder. setData looks up the child views, loads the main picture and
 * sizes the container and image to width by width plus 15dp.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class CreationPresenterMiniHolder extends BaseViewHolder<AddCreationRequest> {

    public CreationPresenterMiniHolder(ViewGroup parent) {
        super(parent, R.layout.item_template);
    }

    TextView locationText;
    TextView title;
    TextView tvPrice;
    SimpleDraweeView img;
    ImageView playImageView;
    ImageView bigPlayImageView;
    private RelativeLayout relativeLayout;

    /**
     * Field initializers run after the super constructor, so getContext already works here. For
     * example, a 1080px screen at 3px per dp gives 1080 / 3 - 3 = 357px.
     */
    int width = DisplayUtil.getScreenWidth(getContext()) / 3 - DisplayUtil.dip2px(getContext(), 1);

    {
        // This instance block also runs after super(), so $ finds relativeLayout in the layout
        // that was just inflated.
        relativeLayout = $(R.id.relativeLayout);
    }

    @Override
    public void setData(AddCreationRequest data) {
        if (data == null) {
            return;
        }

        // Child views are looked up again on every bind rather than once in the constructor.
        img = $(R.id.iv_img);
        title = $(R.id.tv_title);
        locationText = $(R.id.location_text);
        tvPrice = $(R.id.tv_price);
        playImageView = $(R.id.imageView2);
        bigPlayImageView = $(R.id.bigPlayImageView);

        playImageView.setVisibility(View.GONE);
        bigPlayImageView.setVisibility(View.VISIBLE);

        if (data != null) {

            DisplayUtil.loadImg(img, data.mainPic);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // The title gets a fixed 30dp height even though it is hidden further down.
            title.getLayoutParams().height = DisplayUtil.dip2px(getContext(), 30);
            title.requestLayout();
            // The tile is 15dp taller than it is wide. With width 357 and 3px per dp, the height
            // is 357 + 45 = 402px, and the image copies both values.
            layoutParams.height = width + DisplayUtil.dip2px(getContext(), 15);
            layoutParams.width = width;
            relativeLayout.setLayoutParams(layoutParams);

            img.getLayoutParams().width = layoutParams.width;
            img.getLayoutParams().height = layoutParams.height;
            img.requestLayout();
            title.setText(data.title);
            title.setTextSize(10);
            title.setVisibility(View.GONE);

            locationText.setText(data.tags);
            locationText.setVisibility(View.GONE);
            // tvPrice is found by id and checked for null before it is hidden.
            if (tvPrice != null) {
                tvPrice.setVisibility(View.GONE);
            }
        }
    }
}
