/*
 * Retrofit declarations for the privacy agreement and a paged message list, each wrapped in
 * BaseResponse.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.PrivacyBean;
import com.evvalio.lvying.bean.TrendsBean;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface TrendsApi {
    /**
     * The only GET here: it sends no fields, and its relative path lacks the phone/ prefix that
     * the other calls use.
     */
    @GET("get_privacy_agreement")
    Observable<BaseResponse<PrivacyBean>> getPrivacyData();
    @POST("phone/message/list")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<TrendsBean>>> getTrendsList(@Field("current") int current, @Field("size") int size);
}
