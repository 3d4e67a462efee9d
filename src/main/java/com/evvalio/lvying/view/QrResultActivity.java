/*
 * Shows one product's name, image, size, optional video link and, for authorized users, its price,
 * and lets them add it to a price table. It is opened with either an id or a scanned sn extra. The
 * presenter loads the product by sn when one is present and by id otherwise, and a retry makes the
 * same choice. The presenter reports back through onSucceedInfo with the product, onNetErr on
 * failure and onSucceedAddToPriceTable after an add. Login and authorization are read once from
 * the stored user and decide whether the price shows and what the action button does.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.ProductPresenter;
import com.evvalio.lvying.widget.CommonTipsWindow;
import com.evvalio.lvying.widget.SelectSizeWindow;
import com.facebook.drawee.view.SimpleDraweeView;

public class QrResultActivity extends BaseActivity {

    public static final String KEY_ID = "ID";
    public static final String KEY_SN = "SN";

    String id;
    String sn;

    @BindView(R.id.tv_video)
    TextView tvVideo;

    @BindView(R.id.tv_tips)
    TextView tvTips;

    @BindView(R.id.tv_price)
    TextView tvPrice;

    @BindView(R.id.tv_size)
    TextView tvSize;

    @BindView(R.id.iv_img)
    SimpleDraweeView ivImg;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.login_or_add_price)
    Button loginOrAddPrice;

    ProductPresenter presenter;
    SelectSizeWindow selectSizeWindow;
    /**
     * Set only when onSucceedInfo gets a non-null product; until then the add button does nothing
     * for authorized users.
     */
    Product product;
    /**
     * Both stay false when no user info is stored, so such a visitor is sent to login.
     */
    boolean isAuth;
    boolean isLogin;

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, QrResultActivity.class);
        intent.putExtra(KEY_ID, id);
        context.startActivity(intent);
    }

    public static void startActivityFromQR(Context context, String sn) {
        Intent intent = new Intent(context, QrResultActivity.class);
        intent.putExtra(KEY_SN, sn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qr_result);
        ButterKnife.bind(this);
        presenter = new ProductPresenter(this);
        id = getIntent().getStringExtra(KEY_ID);
        sn = getIntent().getStringExtra(KEY_SN);

        // A non-empty sn wins over id, so the scan entry point and the id entry point share one
        // screen.
        if (!TextUtils.isEmpty(sn)) {
            presenter.scanProductInfo(sn);
        } else {
            presenter.loadProductInfo(id);
        }

        UserInfo userInfo = new UsrModel(this).getCurrentUserInfo();
        if (userInfo != null) {
            isAuth = userInfo.auth == 1;
            isLogin = userInfo.id != 0;
        }

        // Visibility comes from the stored user, while the text is filled later only when the
        // isAuth parameter of onSucceedInfo is true.
        if (isAuth) {
            tvPrice.setVisibility(View.VISIBLE);
        } else {
            tvPrice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.tv_video, R.id.login_or_add_price})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_video:
                presenter.didViewVideo();
                break;
            case R.id.login_or_add_price:
                if (isLogin) {
                    if (isAuth) {
                        // There is nothing to choose from until the product has loaded.
                        if (product == null) break;
                        // Any window still showing is dismissed before a new one is built, so at
                        // most one size window is open.
                        if (selectSizeWindow != null) {
                            selectSizeWindow.dismiss();
                        }
                        selectSizeWindow = new SelectSizeWindow(this, presenter);
                        selectSizeWindow.setDatas(product);
                        selectSizeWindow.show();
                        // The dismiss listener undoes the 0.6 background dimming set just below,
                        // however the window is closed.
                        selectSizeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setBackgroundAlpha(1f);
                            }
                        });
                        setBackgroundAlpha(0.6f);
                    } else {
                        CommonTipsWindow.showTips(this, getString(R.string.no_auth_tips), null, null);
                    }
                } else {
                    LoginActivity.startActivity(this);
                }
                break;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * The isAuth parameter is the flag the presenter passes in and shadows the field, so the texts
     * and the price follow it rather than the stored user.
     */
    public void onSucceedInfo(Product product, boolean isAuth) {
        if (product != null) {
            if (!TextUtils.isEmpty(product.videoUrl)) {
                // Only video urls starting with http make the video link visible; this method
                // never hides it again.
                if (product.videoUrl.startsWith("http")) {
                    tvVideo.setVisibility(View.VISIBLE);
                }
            }
        }
        if (isAuth) {
            tvTips.setText(R.string.auth_product_tips);
            loginOrAddPrice.setText(R.string.add_price);
        } else {
            tvTips.setText(R.string.login_tips);
            loginOrAddPrice.setText(R.string.login_now);
        }
        if (product != null) {
            this.product = product;
            tvName.setText(product.name);
            ivImg.setImageURI(product.photo);
            // Without specs, size and price stay as they were.
            if (product.productSpecs == null || product.productSpecs.size() == 0) {
                return;
            }
            ProductSpecs spec = product.productSpecs.get(0);
            tvSize.setText(product.sn + "(" + spec.meter + ")");

            if (isAuth) {
                // Price is in hundredths: 1200 prints as $12 and 1250 as $12.50, while a price of
                // 0 leaves the text unchanged.
                int price = product.productSpecs.get(0).price;
                //整数
                if (price != 0) {
                    if (price % 100 == 0) {
                        tvPrice.setText(String.format("$%.0f", (float) price / 100));
                    } else {
                        tvPrice.setText(String.format("$%.2f", (float) price / 100));
                    }
                }
            }
        }
    }

    public void onNetErr() {
        showCommonErrorLayout("接口异常", 0);
    }

    @Override
    public void onRetryClick() {
        // Repeats the sn-or-id choice from onCreate.
        if (!TextUtils.isEmpty(sn)) {
            presenter.scanProductInfo(sn);
        } else {
            presenter.loadProductInfo(id);
        }
    }


    public void onSucceedAddToPriceTable() {
        // The tips appear after 200 ms, while the size window is dismissed at once below, and its
        // dismiss listener restores the background alpha.
        ivImg.postDelayed(new Runnable() {

            @Override
            public void run() {
                CommonTipsWindow.showTips(
                        QrResultActivity.this, getString(R.string.add_succeed_tips),
                        getString(R.string.show_price_list),
                        new CommonTipsWindow.JumpListener() {
                    @Override
                    public void onJump() {
                        // Finish first, then open the main screen on its price list so it
                        // replaces this one.
                        finish();
                        MainActivity.startActivity(QrResultActivity.this, "price_list");
                    }
                });
            }
        }, 200);

        if (selectSizeWindow != null) {
            selectSizeWindow.dismiss();
        }

    }


    @Override
    public boolean canBack() {
        return true;
    }
}
