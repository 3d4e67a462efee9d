/*
 * Retrofit declarations for shared services (an upload token, the city list and feedback
 * submission), each returning an Observable of BaseResponse.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.QiniuTokenResponse;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommonApi {
    @POST("phone/phoneutil/getUploadToken")
    Observable<BaseResponse<QiniuTokenResponse>> getUploadToken();
    @POST("phone/phoneutil/getAllCity")
    Observable<BaseResponse< ArrayList<CityBean> >> getAllCity();
    /**
     * Form-encoded, so all three values travel as text fields, and picPaths holds all picture
     * paths in one string.
     */
    @POST("phone/feedback/add")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> addFeedback( @Field("msg") String msg,
                                                      @Field("phone") String phone,
                                                      @Field("picPaths") String picPaths);
}
