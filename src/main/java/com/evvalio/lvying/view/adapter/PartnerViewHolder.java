/*
 * Shows a Template in a partner row with cover, site, title, time, today's sales count and a QR
 * code built for the current user. The user is read once in the constructor. setData keeps the
 * bound Template so that a tap on the QR image or on the show-QR text opens QrcodePicActivity for
 * it. When there is no user, no QR bitmap is set.
 */
package com.evvalio.lvying.view.adapter;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.utils.ZxingUtils;
import com.evvalio.lvying.view.QrcodePicActivity;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class PartnerViewHolder extends BaseViewHolder<Template> implements View.OnClickListener{
    private UserInfo userInfo;
    SimpleDraweeView sdvCover;
    TextView tvTitle;
    TextView tvTime;
    TextView tvSoleCount;
    ImageView sdvQrcode;
    TextView tvSoleMoney;
    TextView tvShowQrcode;
    TextView tvSite;
    /**
     * Last bound item. onClick reads it, so clicks act only after setData has run.
     */
    Template data;

    public PartnerViewHolder(ViewGroup parent) {
        super(parent, R.layout.partner_temple_item_view);
        sdvCover = $(R.id.sdv_cover);
        tvTitle = $(R.id.tv_title);
        tvTime = $(R.id.tv_time);
        tvSoleCount = $(R.id.tv_sole_count);
        sdvQrcode = $(R.id.sdv_qrcode);
        tvSoleMoney = $(R.id.tv_sole_money);
        tvShowQrcode = $(R.id.tv_show_qrcode);
        tvSite = $(R.id.tv_site);
        sdvQrcode.setOnClickListener(this);
        tvShowQrcode.setOnClickListener(this);
        // User info is fetched once per holder, so this row doesn't see a later change of user.
        userInfo = new UsrModel(parent.getContext()).getCurrentUserInfo();
    }

    @Override
    public void setData(Template data) {
        super.setData(data);
        this.data = data;
        ViewUtils.displayImage(sdvCover, data.mainPic, 0, 0);
        tvSite.setText(data.siteName);
        tvTitle.setText(data.name);
        tvTime.setText(data.createTime);
        // Html.fromHtml renders the count inside a colored font tag, and the prefix reads "today's
        // sales".
        tvSoleCount.setText(Html.fromHtml(String.format("今日销售 <font color='#333333'>x %d</font>", data.num)));

        if (userInfo!=null){
            // The encoded text is a URL that combines the user id, cast to int, with the item's
            // qrcode value.
            String codeText = String.format("http://www.vendor-site.example/video.html?code=%d#&%s", (int) userInfo.id, data.qrcode);
            // A 100 by 100 pixel bitmap is rebuilt on every bind.
            Bitmap qrcode = ZxingUtils.createQRCodeBitmap(codeText, 100, 100);
            sdvQrcode.setImageBitmap(qrcode);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before any bind do nothing.
        if (data!=null) {
            QrcodePicActivity.startActivity(v.getContext(), data);
        }
    }
}
