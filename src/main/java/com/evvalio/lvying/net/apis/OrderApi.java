/*
 * Retrofit declarations for ordering, scanning, payment and order lists. Every call is a
 * form-encoded POST that returns an Observable of BaseResponse, and several Java parameter names
 * differ from the field names actually sent.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.WeixinOrderResponse;
import com.evvalio.lvying.net.response.AddOrderResponse;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.OrderInfoResponse;
import com.evvalio.lvying.net.response.OrderListResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderApi {
    @POST("phone/order/addOrder")
    @FormUrlEncoded
    Observable<BaseResponse<AddOrderResponse>> addOrder( @Field("orderDetail") String orderDetail);

    /**
     * scan and scanOrder send the same scanCode field and expect the same Template data; only the
     * path differs.
     */
    @POST("phone/order/scan")
    @FormUrlEncoded
    Observable<BaseResponse<Template>> scan( @Field("scanCode") String scanCode);

    @POST("phone/order/scanOrder")
    @FormUrlEncoded
    Observable<BaseResponse<Template>> scanOrder( @Field("scanCode") String scanCode);

    /**
     * The value named temid goes out as the id field.
     */
    @POST("phone/order/freeOrder")
    @FormUrlEncoded
    Observable<BaseResponse<Template>> freeOrder(@Field("id") long temid);

    /**
     * The Alipay call expects plain string data, while the WeChat call below expects a
     * WeixinOrderResponse. Both send templateId and buyNum.
     */
    @POST("phone/order/addAliOrder")
    @FormUrlEncoded
    Observable<BaseResponse<String>> addAliPayOrder(@Field("templateId") long templateId,
                                                    @Field("buyNum") int buyNum);

    @POST("phone/order/addWechatOrder")
    @FormUrlEncoded
    Observable<BaseResponse<WeixinOrderResponse>> addWechatOrder(@Field("templateId") long templateId,
                                                    @Field("buyNum") int buyNum);
    /**
     * page is sent as current. The same path is also declared in CreationApi without any fields.
     */
    @POST("phone/order/list")
    @FormUrlEncoded
    Observable<BaseResponse<OrderListResponse>> getOrderList(@Field("current") int page,
                                                             @Field("size") int size);
    @POST("phone/order/info")
    @FormUrlEncoded
    Observable<BaseResponse<OrderInfoResponse>> getOrderInfo(@Field("id") String orderNum);
    @POST("phone/order/mylist")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<Template>>> getOrderMyList(@Field("current") int current, @Field("size") int size);
}
