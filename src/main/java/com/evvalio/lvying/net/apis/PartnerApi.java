/*
 * Retrofit declarations for partner templates: a paged list, a search filtered by time range and
 * template id, and a code refresh by id, all form-encoded POSTs.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.PartnerSellItem;
import com.evvalio.lvying.bean.QrcodeRefresh;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The search takes the template id as an int, while refreshCode takes a long id. beginTime and
 * endTime are passed as plain strings, so their format is left to the caller and the server.
 */
public interface PartnerApi {
    /**
     * 获取体验版直播数据
     */
    @POST("phone/parner/templateList")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<Template>>> partnerTempList(@Field("current") int current, @Field("size") int size);
    /**
     * 合作直播搜索
     */
    @POST("phone/parner/templateListSearch")
    @FormUrlEncoded
    Observable<BaseResponse<BasePageInfo<PartnerSellItem>>> templateListSearch(@Field("current") int current,
                                                                          @Field("size") int size,
                                                                          @Field("beginTime") String beginTime,
                                                                          @Field("endTime") String endTime,
                                                                          @Field("temid") int temid);

    @POST("phone/parner/refreshCode")
    @FormUrlEncoded
    Observable<BaseResponse<QrcodeRefresh>> refreshCode(@Field("id") long id);

}
