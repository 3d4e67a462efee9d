package com.evvalio.lvying.model;

import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.OrderApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AliModel extends BaseModel{
    OrderApi orderApi = LvyingNetClient.getInstance().obtainClient().create(OrderApi.class);

    /**
     * 创建支付订单
     * @param type 支付类型
     */
    public void addAliPay(long orderId, int type, MyObserver<BaseResponse<String>> observer){
        // The order request runs on io; the observer gets the server's string payload on the main
        // thread.
        orderApi.addAliPayOrder(orderId, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

}
