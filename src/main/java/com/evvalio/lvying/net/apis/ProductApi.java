/*
 * Retrofit declarations for product lookup by scan, by id, as a paged list and as a paged search.
 * All are form-encoded POSTs with ProductResponse or ProductListResponse data.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.ProductListResponse;
import com.evvalio.lvying.net.response.ProductResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProductApi {
    @POST("phone/product/scan")
    @FormUrlEncoded
    Observable<BaseResponse<ProductResponse>> sacnProductInfo( @Field("sn") String sn);

    /**
     * The parameter named sn is sent as the id field.
     */
    @POST("phone/product/info")
    @FormUrlEncoded
    Observable<BaseResponse<ProductResponse>> getProductInfo( @Field("id") String sn);

    @POST("phone/product/list")
    @FormUrlEncoded
    Observable<BaseResponse<ProductListResponse>> getProductList( @Field("current") int page,
                                                                  @Field("size") int size);

    /**
     * key is sent as the sn field, so the search filters on that field.
     */
    @POST("phone/product/search")
    @FormUrlEncoded
    Observable<BaseResponse<ProductListResponse>> searchProductList( @Field("current") int page,
                                                                  @Field("size") int size,
                                                                  @Field("sn") String key);
}
