/*
 * Retrofit declarations for the ad and news endpoints: getAdList posts with no body, while
 * getNewsList form-encodes the values current and size. Both results arrive wrapped in
 * BaseResponse.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.NewsResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdApi {
    @POST("phone/phoneutil/getAdList")
    Observable<BaseResponse<List<AdInfo>>> getAdList();
    @POST("phone/phoneutil/getNewsList")
    @FormUrlEncoded
    Observable<BaseResponse<NewsResponse>> getNewsList(@Field("current") int current, @Field("size") int size);
}
