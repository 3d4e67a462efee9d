package com.evvalio.lvying.model;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.OrderApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AliModel extends BaseModel{
    OrderApi orderApi = LvyingNetClient.getInstance().obtainClient().create(OrderApi.class);

    /**
     * 创建支付订单
     * @param buyNum 购买数量
     */
    public void addAliPay(long templateId, int buyNum, MyObserver<BaseResponse<String>> observer){
        // The order request runs on io; the observer gets the server's string payload on the main
        // thread.
        orderApi.addAliPayOrder(templateId, buyNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Hands the signed order string to the Alipay SDK and returns its result (resultStatus, memo,
     * result). It blocks until the payer is done, so it must run off the main thread.
     */
    public Map<String, String> payV2(Activity activity, String orderInfo) {
        return new PayTask(activity).payV2(orderInfo, true);
    }
}
