/*
 * Declares one POST with no body fields that returns site statistics wrapped in BaseResponse.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.ScenicSatisticsBean;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface ScenicSatisticsApi {
    @POST("phone/creation/getSiteStatistics")
    Observable<BaseResponse<ScenicSatisticsBean>> getSiteStatistics();
}
