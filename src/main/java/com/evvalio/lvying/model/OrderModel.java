/*
 * Turns order actions into OrderApi requests. The constructor builds the API once from the
 * LvyingNetClient singleton. Each method issues one call on the io scheduler and hands the result
 * to the caller's observer or consumers on the Android main thread. Only addOrder transforms its
 * input first, packing the order lines into one string.
 */
package com.evvalio.lvying.model;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.OrderDetail;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.OrderApi;
import com.evvalio.lvying.net.response.AddOrderResponse;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.OrderInfoResponse;
import com.evvalio.lvying.net.response.OrderListResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class OrderModel {
    OrderApi api;

    public OrderModel() {
        api = LvyingNetClient.getInstance().obtainClient().create(OrderApi.class);
    }

    /**
     * Encodes each detail as productNo_size and joins the entries with &, so lines A1 at size 2
     * and B3 at size 1 give A1_2&B3_1. A null list returns before any request, and callBack then
     * gets no event at all.
     */
    public void addOrder(List<OrderDetail> list, Observer<BaseResponse<AddOrderResponse>> callBack) {
        if (list == null) {
            return;
        }
        StringBuilder codes = new StringBuilder();
        for (OrderDetail orderDetail : list) {
            codes.append(orderDetail.productNo);
            codes.append("_");
            codes.append(orderDetail.size);
            codes.append("&");
        }
        // An empty list leaves the builder empty, so no request is sent and callBack is never
        // subscribed. Otherwise deleteCharAt drops the trailing & the loop leaves behind.
        if (codes.length() > 0) {
            codes.deleteCharAt(codes.length() - 1);
            api.addOrder(codes.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
        }
    }

    public void getOrderList(int page, Observer<BaseResponse<OrderListResponse>> callBack) {
        // Page size comes from Constants.NUMBER.PAGE_SIZE, the same value getOrderMyList uses, so
        // both lists page alike.
        api.getOrderList(page, Constants.NUMBER.PAGE_SIZE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void getOrderMyList(int page, Observer<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.getOrderMyList(page, Constants.NUMBER.PAGE_SIZE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void getOrderInfo(String id, Observer<BaseResponse<OrderInfoResponse>> callBack) {
        api.getOrderInfo(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void getFreeOrder(long templateId, MyObserver<BaseResponse<Template>> callBack) {
    	api.freeOrder(templateId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Sends the scanned code to the scan endpoint. getScanOrder sends a code to scanOrder instead
     * and reports through two Consumers.
     */
    public void getScanTemplate(String code, MyObserver<BaseResponse<Template>> callBack) {
    	api.scan(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Failures reach onError, not onResult.
     */
    public void getScanOrder(String code, Consumer<BaseResponse<Template>> onResult, Consumer<Throwable> onError) {
    	api.scanOrder(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onResult, onError);
    }
}
