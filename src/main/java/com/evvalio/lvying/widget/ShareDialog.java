/*
 * Shares one link, with a title, description and thumbnail, from a full-screen popup whose
 * circular menu and text buttons lead to WxModel or to the Tencent QQ and Qzone share calls. The
 * constructor runs init first, building the menu and the dismiss hook, and only then stores the
 * activity and link fields and finds the anchor view. The click handlers read those fields only
 * when tapped, so they see the stored values. show dims the activity to 0.6 alpha and centres the
 * popup on the anchor, and the dismiss listener restores full alpha.
 */
package com.evvalio.lvying.widget;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.view.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareDialog extends PopupWindow {

    /**
     * Labels and icons are paired by index, and positions 0 to 3 in the menu click handler follow
     * the same order.
     */
    private String[] mItemTexts = new String[]{"朋友圈 ", "QQ", "Zone", "微信"};
    private int[] mItemImgs = new int[]{R.mipmap.share_comments, R.mipmap.share_qq, R.mipmap.share_qq_zone, R.mipmap.share_wx};

    protected View parent;

    BaseActivity baseActivity;
    private String title;
    private String url;
    private String desc;
    private String thumb;


    public ShareDialog(BaseActivity baseActivity, String url, String title, String thumb, String desc) {
        super(baseActivity);
        init(baseActivity);

        this.baseActivity = baseActivity;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.thumb = thumb;
        parent = ((ViewGroup) baseActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected void init(final BaseActivity activity) {
        setFocusable(true);
        setTouchable(true);
        // A background drawable is set together with outside touch so that a tap outside the popup
        // can close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        View view = View.inflate(activity, R.layout.dialog_share, null);

        CircleMenuLayout mCircleMenuLayout = view.findViewById(R.id.id_menulayout);

        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

            @Override
            public void itemClick(View view, int pos) {
                switch (pos) {
                    case 0:
                        // Position 0 and the tv_moment button both pass false to shareToWx;
                        // position 3 and tv_wechat both pass true.
                        WxModel.getInstance().shareToWx(baseActivity, false, url, title, desc, thumb);
                        break;
                    case 1:
                        shareToQQ(view);
                        break;
                    case 2:
                        shareToQzone(view);
                        break;
                    case 3:
                        WxModel.getInstance().shareToWx(baseActivity, true, url, title, desc, thumb);
                        break;
                }
            }

            @Override
            public void itemCenterClick(View view) {
                // Tapping the menu centre closes the popup, which runs the alpha-restoring dismiss
                // listener.
                dismiss();
            }
        });


        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha(1f);
            }
        });
        // Binds the @OnClick method, so the text buttons reach onClick alongside the circle menu.
        ButterKnife.bind(this, view);
    }

    @OnClick({R.id.tv_moment, R.id.tv_qq, R.id.tv_close, R.id.tv_qzone, R.id.tv_wechat})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_wechat:
                WxModel.getInstance().shareToWx(baseActivity, true, url, title, desc, thumb);
                break;
            case R.id.tv_moment:
                WxModel.getInstance().shareToWx(baseActivity, false, url, title, desc, thumb);
                break;
            case R.id.tv_qq:
                shareToQQ(view);
                break;
            case R.id.tv_qzone:
                shareToQzone(view);
                break;
            case R.id.tv_close:
                dismiss();
                break;

        }

    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);


    }

    public void show() {
        baseActivity.setBackgroundAlpha(0.6f);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void shareToQQ(View v) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", desc);
        params.putString("imageUrl", thumb);
        params.putString("appName", "旅影");
        params.putInt("req_type", 1);

        // A new Tencent instance is created on each share call instead of being kept in a field.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);
        mTencent.shareToQQ(baseActivity, params, new BaseUiListener());
    }

    public void shareToQzone(View v) {

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);

        final Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);

        // Qzone gets the thumbnail as a one-item list under imageUrl, while the QQ share puts a
        // single string under the same key.
        ArrayList<String> imgList = new ArrayList<String>();

        imgList.add(thumb);
        params.putStringArrayList("imageUrl", imgList);
        tencent.shareToQzone(baseActivity, params, new BaseUiListener());
    }

    /**
     * Every callback is empty, so the outcome of a share, whether success, error or cancel, has no
     * effect here.
     */
    public class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {

        }

        public void onError(UiError e) {

        }

        public void onCancel() {

        }
    }


}
