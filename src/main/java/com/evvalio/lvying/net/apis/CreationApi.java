/*
 * Retrofit declarations for creations, tags and an order list. Most calls are form-encoded POSTs
 * whose fields come from a map the caller builds, so the map's keys are exactly the field names
 * sent.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.OrderListBean;
import com.evvalio.lvying.bean.TagBean;
import com.evvalio.lvying.bean.TagListBean;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.CreationRespone;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreationApi {
    @POST("phone/creation/add")
    @FormUrlEncoded
    Observable<BaseResponse<CreationRespone>> addCreation(@FieldMap Map<String, String> paramsMap);



    @POST("phone/creation/update")
    @FormUrlEncoded
    Observable<BaseResponse<CreationRespone>> updateCreation(@FieldMap Map<String, Object> paramsMap);

    @POST("phone/creation/list")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<AddCreationRequest>>> getCreationList(@FieldMap Map<String, Object> paramsMap);

    @POST("phone/creation/delete")
    @FormUrlEncoded
    Observable<BaseResponse<BaseResponse>> delCreation(@FieldMap Map<String, Object> paramsMap);
    @POST("phone/tag/list")
    @FormUrlEncoded
    Observable<BaseResponse<TagListBean>> getTagList(@FieldMap Map<String, Object> paramsMap);

    @POST("phone/tag/add")
    @FormUrlEncoded
    Observable<BaseResponse<TagBean>> addTag(@Field("name") String tagName);
    /**
     * Not form-encoded and takes no fields, unlike the paged order list declared in OrderApi.
     */
    @POST("phone/order/list")
    Observable<BaseResponse<BasePageInfo<OrderListBean>>> getOrderList();
}
