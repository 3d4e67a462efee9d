/*
 * Retrofit declarations for template categories, template lists, personalised lists, a single
 * template and template search. Several methods are overloads on one path, and the longer form
 * sends extra filter fields. Every call except the first category list is a form-encoded POST
 * returning an Observable of BaseResponse.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TemplateApi {
    /**
     * Posts to a different path than the overload below and sends no type, although both return
     * the same category list type.
     */
    @POST("phone/template/category")
    Observable<BaseResponse<List<TemplateCategory>>> getTemplateCategoryList();
    @POST("phone/phoneutil/category")
    @FormUrlEncoded
    Observable<BaseResponse<List<TemplateCategory>>> getTemplateCategoryList(@Field("type") String type);//类型 template字段：模版，personal:气泡、creation：创作

    /**
     * Coordinates travel as strings in lat and lng. The search overload below repeats these six
     * fields and adds typeIds and categoryIds, each as a single string.
     */
    @POST("phone/template/list")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<Template>>> getTemplateList(@Field("categoryId") long categoryId,
                                                                     @Field("cityName") String cityName,
                                                                     @Field("current") int current,
                                                                     @Field("size") int size,
                                                                     @Field("lat") String lat,//纬度
                                                                     @Field("lng") String lng);//经度

    //带搜索
    @POST("phone/template/list")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<Template>>> getTemplateList(@Field("categoryId") long categoryId,
                                                                     @Field("cityName") String cityName,
                                                                     @Field("current") int current,
                                                                     @Field("size") int size,
                                                                     @Field("lat") String lat,//纬度
                                                                     @Field("lng") String lng,//经度
                                                                     @Field("typeIds") String typeIds,
                                                                     @Field("categoryIds") String categoryIds);
    /**
     * Same path as the next overload, which adds categoryIds and type. A null cityName, lat or lng
     * is left out of the form by Retrofit rather than sent empty.
     */
    @POST("phone/personally/list")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<QijingData>>> getQijingList(@Field("current") int current,
                                                                     @Field("size") int size,
                                                                     @Field("cityName") String cityName,
                                                                     @Field("lat") String lat,
                                                                     @Field("lng") String lng);

    /**
     * categoryIds is one string, so several ids must already be joined into a single value before
     * the call.
     */
    @POST("phone/personally/list")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<QijingData>>> getQijingList(@Field("current") int current,
                                                                     @Field("size") int size,
                                                                     @Field("cityName") String cityName,
                                                                     @Field("lat") String lat,
                                                                     @Field("lng") String lng,
                                                                        @Field("categoryIds") String categoryIds,
                                                                        @Field("type") String type);

    /**
     * The parameter named cityName is sent as the name field, and this search uses its own path
     * rather than the list path above.
     */
    @POST("phone/personally/searchList")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<QijingData>>> searchQiJingList(@Field("current") int current,
                                                                        @Field("size") int size,
                                                                        @Field("name") String cityName);
    /**
     * Fetches one template by its long id. The search overloads that follow share one path, and
     * the longer one adds typeIds and categoryIds between the key and the paging fields.
     */
    @POST("phone/template/templateInfo")
    @FormUrlEncoded
    Observable<BaseResponse<Template>> getTemplate(@Field("id") long id);
    /**
     * 体验版搜索
     */
    @POST("phone/template/search")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<Template>>> templateListSearch(@Field("name") String key,
                                                                          @Field("current") int current,
                                                                        @Field("size") int size);
    /**
     * 体验版直播带搜索
     */
    @POST("phone/template/search")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<Template>>> templateListSearch(@Field("name") String key,
                                                                        @Field("typeIds") String typeIds,
                                                                        @Field("categoryIds") String categoryIds,
                                                                        @Field("current") int current,
                                                                        @Field("size") int size);

}
