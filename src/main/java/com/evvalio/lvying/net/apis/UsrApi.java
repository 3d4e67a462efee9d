/*
 * Retrofit declarations for account actions: phone and WeChat login, verification codes,
 * registration, logout, phone and password changes, profile edits, user info and WeChat binding.
 * Most are form-encoded POSTs, and actions that only confirm success expect a JSONObject as data.
 */
package com.evvalio.lvying.net.apis;

import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.bean.WeixinLoginResponse;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.FindPswResponse;
import com.evvalio.lvying.net.response.RegisterResponse;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UsrApi {
    /**
     * Phone login and WeChat login both expect a WeixinLoginResponse.
     */
    @POST("phone/login/phonelogin")
    @FormUrlEncoded
    Observable<BaseResponse<WeixinLoginResponse>> login(@Field("phone") String phone,
                                                        @Field("psw") String psw);

    @POST("phone/login/wxlogin")
    @FormUrlEncoded
    Observable<BaseResponse<WeixinLoginResponse>> weixinLogin(@Field("code") String code);
    @POST("phone/phonemsg/sendVerifyCode")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> sendVerifyCode(@Field("phone") String phone, @Field("type") int type);//1注册时用
    @POST("phone/login/phoneRegister")
    @FormUrlEncoded
    Observable<BaseResponse<RegisterResponse>> register(@Field("phone") String phone,
                                                        @Field("psw") String psw,
                                                        @Field("code") String code);
    /**
     * The token goes in the form body as a field named token.
     */
    @POST("phone/user/loginOut")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> logout(@Field("token") String token);
    @POST("phone/tourist/editPhone")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> editPhone(@Field("type") int type,@Field("phone") String phone,  @Field("code") String code);
    /**
     * editPsw sends only the new password, while updPsw below also sends oldPsw.
     */
    @POST("phone/tourist/editPsw")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> editPsw( @Field("psw") String psw);
    @POST("phone/tourist/updPsw")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> updPsw( @Field("psw") String psw,@Field("oldPsw") String oldPsw);

    /**
     * img is sent as the photo field; sex is an int and birthday a plain string.
     */
    @POST("phone/tourist/touristEdit")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> editUsrInfo( @Field("sex") int sex,
                                                      @Field("name") String name,
                                                      @Field("birthday") String birthday,
                                                      @Field("photo") String img,
                                                      @Field("province") String province,
                                                      @Field("city") String city);
    @POST("phone/tourist/touristInfo")
    Observable<BaseResponse<UserInfo>> getUserInfo();
    /**
     * psw is sent as newpsw here, whereas register sends it as psw.
     */
    @POST("phone/login/forgetPsw")
    @FormUrlEncoded
    Observable<BaseResponse<FindPswResponse>> findPsw(@Field("phone") String phone,
                                                        @Field("newpsw") String psw,
                                                        @Field("code") String code);

    /**
     * Binding sends a WeChat code in the code field, as weixinLogin does.
     */
    @POST("phone/tourist/setWxchat")
    @FormUrlEncoded
    Observable<BaseResponse<JSONObject>> weixinBind(@Field("code") String code);

    /**
     * Sends no fields and is not form-encoded, like getUserInfo.
     */
    @POST("phone/tourist/cancelWxchat")
    Observable<BaseResponse<JSONObject>> weixinUnbind();
}
