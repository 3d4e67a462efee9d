/*
 * Pays for one template passed in as a Parcelable extra, then opens the draft editor. onCreate
 * shows the name and price and keeps the chosen payment method in payType. The pay button opens a
 * progress dialog and asks PayPresenter to start payment. A WeChat result arrives on the event
 * bus, and on success the template is refreshed through the presenter. paySucceed receives the
 * local draft id and opens EditVideoInfoActivity. competedView and showNetErr close the progress
 * dialog.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.event.WxEvent;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PayPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.google.common.eventbus.Subscribe;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

/**
 * Buys one template with WeChat Pay or Alipay. Once paid, its draft is created and the credits
 * editor opens, as for a free template.
 */
public class PayActivity extends BaseActivity implements PayView {
    public static final String KEY_TEMPLATE = "template";

    Template template;
    PayPresenter presenter;
    /**
     * WeChat stays selected until the radio group changes, so a user who never touches it pays
     * with WeChat.
     */
    int payType = PayPresenter.TYPE_WEIXIN;

    public static void startActivity(Activity context, Template template) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(KEY_TEMPLATE, template);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);
        setCenterTitle(R.string.pay_title);
        template = getIntent().getParcelableExtra(KEY_TEMPLATE);
        // With no template there is nothing to pay for, and the page closes before the presenter
        // or the bus registration is set up.
        if (template == null) {
            finish();
            return;
        }
        presenter = new PayPresenter(this);
        EventBusCenter.getInstance().register(this);

        // A non-zero active price takes precedence, and zero means there is none. Prices are in
        // cents, so 1990 is shown as ¥19.90.
        int price = template.activePrice != 0 ? template.activePrice : template.marketPrice;
        ((TextView) findViewById(R.id.tv_name)).setText(template.name);
        ((TextView) findViewById(R.id.tv_price)).setText(String.format("¥%.2f", price / 100f));
        ((RadioGroup) findViewById(R.id.rg_pay_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the Alipay button maps to WeChat.
                payType = checkedId == R.id.rb_alipay ? PayPresenter.TYPE_ALIPAY : PayPresenter.TYPE_WEIXIN;
            }
        });
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opened here stays up until competedView or showNetErr hides it.
                showProgressDialog(getString(R.string.loadding));
                // The server reads the last argument as buyNum and takes the price from the template.
                presenter.didPaySucceed(payType, template.id, 1);
            }
        });
    }

    /**
     * The WeChat Pay result, posted by WXPayEntryActivity.
     */
    @Subscribe
    public void onEventMainThread(WxEvent event) {
        // On success the presenter is asked to refresh the template, and the page does not finish
        // here.
        if (event.eventcode == WxEvent.EVENT_PAY_SUCCEED) {
            showProgressDialog(getString(R.string.loadding));
            presenter.didRefreshTemplateSucceed(template.id);
        } else if (event.baseResp != null && event.baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // This branch is reached only by a WeChat pay response that did not succeed, and
            // errCode separates a user cancel from other failures. Other events on the bus are
            // ignored.
            ToastUtils.show(event.baseResp.errCode == WxEvent.ERR_USER_CANCEL ? R.string.pay_cancel : R.string.pay_fail);
        }
    }

    @Override
    public void paySucceed(long localId) {
        // The draft id comes from the presenter. This page finishes so that Back does not return
        // to payment.
        EditVideoInfoActivity.startActivity(this, localId);
        finish();
    }

    @Override
    public void competedView() {
        hideProgressDialog();
    }

    @Override
    public void showNetErr() {
        // Hides the dialog opened by the pay button before the base class reports the error.
        hideProgressDialog();
        super.showNetErr();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this page.
        EventBusCenter.getInstance().unregister(this);
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
