/*
 * Wraps the user-account server calls and keeps the signed-in user on the device. Each network
 * method passes its arguments to a UsrApi call, runs the request on the IO scheduler and delivers
 * the response to the caller's Observer on the Android main thread. Local state is split across
 * two stores: UserDao holds the UserInfo record, and TinyDb holds the token pair and the current
 * user id that links to that record. saveLoginUser has to run first, because the save and update
 * methods look the record up by that id and return silently when none is found.
 */
package com.evvalio.lvying.model;

import android.content.Context;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.bean.Token;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.bean.WeixinLoginResponse;
import com.evvalio.lvying.db.TinyDb;
import com.evvalio.lvying.db.dao.UserDao;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.UsrApi;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.FindPswResponse;
import com.evvalio.lvying.net.response.RegisterResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 用户模块数据操作
 */

public class UsrModel {
    /**
     * Retrofit-style proxy for the user endpoints, obtained from the shared network client.
     */
    UsrApi api;
    /**
     * Local table of UserInfo records, looked up by the id that TinyDb stores.
     */
    UserDao dao;
    /**
     * Key-value store holding the tokens, the current user id and the remembered login name.
     */
    TinyDb tinyDb;

    /**
     * Each instance builds its own DAO and TinyDb over the given Context.
     */
    public UsrModel(Context ctx){
        api = LvyingNetClient.getInstance().obtainClient().create(UsrApi.class);
        dao = new UserDao(ctx);
        tinyDb = new TinyDb(ctx);
    }

    /**
     * 账号登录
     * @param loginName 登录名
     * @param psw 密码
     * @param observer 请求响应
     */
    public void login(String loginName,String psw,Observer<BaseResponse<WeixinLoginResponse>> observer){
        // Every request method here follows the same chain: subscribeOn moves the network call
        // onto the IO pool, and observeOn returns the callbacks to the main thread so the observer
        // can update views.
        api.login(loginName,psw).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 微信登录
     * @param code 微信登录code码
     * @param observer 请求响应
     */
    public void wxLogin(String code,Observer<BaseResponse<WeixinLoginResponse>> observer){
        api.weixinLogin(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 微信绑定账号
     * @param code 微信登录code码
     * @param observer 请求响应
     */
    public void weixinBind(String code,Observer<BaseResponse<JSONObject>> observer){
        api.weixinBind(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 编辑绑定手机
     * @param opType 操作类型
     * @param phone 手机号
     * @param verifyCode 验证码
     */
    public void editPhone(int opType,String phone,String verifyCode,Observer<BaseResponse<JSONObject>> observer){
        api.editPhone(opType,phone,verifyCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 微信解绑
     */
    public void weixinUnbind(Observer<BaseResponse<JSONObject>> observer){
        api.weixinUnbind().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 找回密码
     * @param phone 手机号
     * @param password 密码
     * @param verifyCode 验证码
     * @param observer 请求响应
     */
    public void findPsw(String phone,String password,String verifyCode,Observer<BaseResponse<FindPswResponse>> observer){
        api.findPsw(phone,password,verifyCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 退出登录
     */
    public void logout(Observer<BaseResponse<JSONObject>> observer){
        UserInfo userInfo = getCurrentUserInfo();
        // The token comes from the locally stored record. With no current user, the error
        // Observable has no schedulers, so the observer's onError runs at once on the calling
        // thread.
        if(userInfo != null) api.logout(userInfo.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        else Observable.<BaseResponse<JSONObject>>error(new IllegalStateException("no current user")).subscribe(observer);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(Observer<BaseResponse<UserInfo>> observer){
        api.getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 编辑用户信息
     * @param sex 性别
     * @param name name
     * @param birthday birthday
     * @param photo photo
     * @param observer observer
     */
    public void editUserInfo(int sex,String name,String birthday,String photo,String province,String city,Observer<BaseResponse<JSONObject>> observer){
        api.editUsrInfo(sex,name,birthday,photo,province,city).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 更新密码
     * @param newPassword 新密码
     * @param oldPassword 原密码
     */
    public void updPsw(String newPassword,String oldPassword,Observer<BaseResponse<JSONObject>> observer){
        api.updPsw(newPassword,oldPassword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 重置密码
     * @param password 新密码
     * @param observer observer
     */
    public void editPsw(String password,Observer<BaseResponse<JSONObject>> observer){
        api.editPsw(password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 注册账号
     * @param phone 注册手机号
     * @param password 密码
     * @param verifyCode 验证码
     * @param observer observer
     */
    public void register(String phone,String password,String verifyCode,Observer<BaseResponse<RegisterResponse>> observer){
        api.register(phone,password,verifyCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 获取验证码
     * @param phone 手机号
     */
    public void sendVerifyCode(String phone, int opType, Observer<BaseResponse<JSONObject>> observer){
        api.sendVerifyCode(phone,opType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 删除当前登录用户信息
     */
    public void clearLoginUser(){
        // The record is deleted before the id is reset. If the order were reversed,
        // getCurrentUserInfo would look up id 0 instead of the user being removed.
        dao.delete(getCurrentUserInfo());
        tinyDb.putString(Constants.P_KEY.KEY_TOKEN,"");
        tinyDb.putString(Constants.P_KEY.KEY_REFRESH_TOKEN,"");
        // An id of 0 means logged out; isLogin and getCurrentUserId's default both rely on that
        // value.
        tinyDb.putLong(Constants.P_KEY.KEY_CURRENT_USER_ID,0L);
    }

    /**
     * 保存编辑后的用户信息
     * @param sex 性别
     * @param name name
     * @param birthday birthday
     * @param photo photo
     */
    public void saveEditUser(int sex,String name,String birthday,String photo,String privince,String city){
        // Changes only the local copy, and no server call is made. Nothing happens when no record
        // matches the stored id.
        UserInfo userInfo = getCurrentUserInfo();
        if(userInfo == null) return;
        userInfo.sex = sex;
        userInfo.name = name;
        userInfo.birthday = birthday;
        userInfo.photo = photo;
        userInfo.province = privince;
        userInfo.city = city;
        // The modified record is stored back through dao.add; the saveUser methods below do the
        // same for a single field.
        dao.add(userInfo);
    }

    /**
     * 绑定微信保存微信号
     */
    public void saveUserWxCode(String wxCode){
        UserInfo userInfo = getCurrentUserInfo();
        if(userInfo == null) return;
        userInfo.wechatId = wxCode;
        dao.add(userInfo);
    }


    /**
     * 保存用户手机号
     */
    public void saveUserPhone(String phone){
        UserInfo userInfo = getCurrentUserInfo();
        if(userInfo == null) return;
        userInfo.phone = phone;
        dao.add(userInfo);
    }

    /**
     * 保存用户密码
     */
    public void saveUserPassword(String password){
        UserInfo userInfo = getCurrentUserInfo();
        if(userInfo == null) return;
        userInfo.password = password;
        dao.add(userInfo);
    }

    /**
     * 保存登录用户信息
     * @param usr 用户信息
     */
    public void saveLoginUser(UserInfo usr, Token token){
        // When usr is null, neither the DAO nor TinyDb is touched. The token argument is read
        // without a check, so it must be non-null.
        if(usr == null) return;
        usr.token = token.token;
        usr.refreshToken = token.refreshToken;
        // The tokens are copied onto the record first, so the DAO row and TinyDb hold the same
        // pair.
        dao.add(usr);
        tinyDb.putString(Constants.P_KEY.KEY_TOKEN,token.token);
        tinyDb.putString(Constants.P_KEY.KEY_REFRESH_TOKEN,token.refreshToken);
        // Writing the id is what makes isLogin return true and getCurrentUserInfo find this
        // record.
        tinyDb.putLong(Constants.P_KEY.KEY_CURRENT_USER_ID,usr.id);
    }

    /**
     * 记住用户名
     * @param userName 用户名
     */
    public void rememberName(String userName){
        tinyDb.putString(Constants.P_KEY.KEY_REMEMBER_NAME,userName);
    }

    /**
     * 获取记住的用户名
     */
    public String getRemvemberName(){
        return tinyDb.getString(Constants.P_KEY.KEY_REMEMBER_NAME);
    }

    /**
     * 更新登录用户信息
     */
    public void updateLoginUser(UserInfo usr){
        if(usr == null) return;
        UserInfo orinUsr = getCurrentUserInfo();
        if(orinUsr == null) return;
        // The incoming user info is given the stored token pair, so rewriting the record does not
        // drop the tokens the user is signed in with.
        usr.token = orinUsr.token;
        usr.refreshToken = orinUsr.refreshToken;
        dao.add(usr);
    }

    /**
     * 判断用户是否登录
     */
    public boolean isLogin(){
        // Any nonzero id counts as logged in, whether or not a DAO record exists for it.
        return getCurrentUserId() == 0 ? false : true;
    }

    /**
     * 获取当前用户的id
     */
    public long getCurrentUserId(){
        // Returns 0 when the key was never written or was cleared by clearLoginUser.
        return tinyDb.getLong(Constants.P_KEY.KEY_CURRENT_USER_ID,0L);
    }

    /**
     * 获取当前用户信息
     */
    public UserInfo getCurrentUserInfo(){
        long currentId = getCurrentUserId();
        // The lookup runs even for id 0; the result in that case depends on UserDao.
        return dao.getUserInfoById(currentId);
    }
}
