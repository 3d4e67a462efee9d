/*
 * Shows a QijingData video item with its picture, its name and a share button. setData stores the
 * item and sets this holder as the share button's click listener. onClick builds a share URL from
 * the stored item's id and opens ShareDialog. The context is cast to BaseActivity, so it must be
 * one.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.widget.ShareDialog;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 旅影视频
 */

public class QijingHolder extends BaseViewHolder<QijingData> implements View.OnClickListener {

    SimpleDraweeView ivImg;
    TextView tvName;
    FrameLayout shareLayout;

    /**
     * Item used by the share action, replaced on every non-null bind.
     */
    QijingData qijingData;

    public QijingHolder(ViewGroup parent) {
        super(parent, R.layout.item_qijing);
        ivImg = $(R.id.iv_img);
        tvName = $(R.id.tv_name);
        shareLayout = $(R.id.item_qijing_share);
    }

    @Override
    public void setData(QijingData data) {
        if (data == null) {
            return;
        }
        qijingData = data;
        DisplayUtil.loadImg(ivImg, data.getMainPic());
        tvName.setText(data.getName());

        // The listener is attached here rather than in the constructor, so the share button
        // responds only after an item has been stored.
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_qijing_share) {
            // The item id is appended as the last query parameter.
            String url = "http://www.travel-app.example/app//app/slqjShare?id=" + qijingData.getId();
            // The dialog gets the URL, the item's name as title, its picture and a fixed slogan
            // about immersive scenery videos.
            new ShareDialog((BaseActivity) getContext(), url, qijingData.getName()
                    , qijingData.getMainPic(), "\"旅影\"带你体验身临其境的美景视频").show();
        }
    }
}
