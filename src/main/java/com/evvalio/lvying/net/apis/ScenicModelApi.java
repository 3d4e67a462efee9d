/*
 * Retrofit declarations for a site's visit records, its own template list and buyer records. Each
 * of the two list endpoints is declared twice on one path: the short overload sends only current
 * and size, and the long one adds a time range and a template id. Every call except
 * getMyTemplateList is a form-encoded POST.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.ScenicModelBean;
import com.evvalio.lvying.bean.ScenicOrderBean;
import com.evvalio.lvying.bean.ScenicVisitBean;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ScenicModelApi {
    //获取当前浏览人数
    @POST("phone/creation/getVisitRecordList")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<ScenicVisitBean>>> getVisitRecordList(@Field("current") int current,
                                                                               @Field("size") int size);
    //搜索当前浏览人数
    @POST("phone/creation/getVisitRecordList")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<ScenicVisitBean>>> getVisitRecordList(@Field("startTime") String beginTime,
                                                                               @Field("endTime") String endTime,
                                                                               @Field("templateId") int temid,
                                                                               @Field("current") int current,
                                                                               @Field("size") int size);
    //景区模板列表
    @POST("phone/template/getMyTemplateList")
    Observable<BaseResponse<List<ScenicModelBean>>> getMyTemplateList();
    //购买记录
    @POST("phone/order/buyerInfoList")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<ScenicOrderBean>>> buyerInfoList(@Field("current") int current,
                                                                               @Field("size") int size);
    //搜索购买记录
    @POST("phone/order/buyerInfoList")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<ScenicOrderBean>>> buyerInfoList(@Field("startTime") String beginTime,
                                                                               @Field("endTime") String endTime,
                                                                               @Field("templateId") int temid,
                                                                               @Field("current") int current,
                                                                               @Field("size") int size);
}
