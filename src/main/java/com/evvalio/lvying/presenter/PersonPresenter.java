/*
 * Runs the account operations of the user pages: verification codes, registration, password reset
 * and change, profile edits, phone change, WeChat binding and avatar upload. Each method checks
 * its inputs, then sends the request through UsrModel or CommonModel. It reports back through a
 * DataCallback rather than through view methods, and on success it updates the cached user to
 * match what was sent. Passwords are MD5-hashed with StringUtils before they are sent or cached.
 * Some requests use MyObserver subclasses, while others use plain Observers that read the success
 * flag themselves and leave onSubscribe empty. Within this class, only the upload subscription
 * goes to addDisposable.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.QiniuUploadManager;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.FindPswResponse;
import com.evvalio.lvying.net.response.QiniuTokenResponse;
import com.evvalio.lvying.net.response.RegisterResponse;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class PersonPresenter extends BasePresenter {
    // 用户模型
    UsrModel usrModel ;
    /**
     * Supplies the upload token observable for uploadImage.
     */
    CommonModel commonModel ;

    public PersonPresenter(BaseView view) {
        super(view);
        // UsrModel is built from an activity, so any other view type fails here at construction.
        if(view instanceof BaseActivity == false){
            throw new RuntimeException("Sorry, the View need extends the BaseActivity!") ;
        }
        usrModel = new UsrModel(((BaseActivity)view)) ;
        commonModel = new CommonModel() ;
    }

    public UserInfo getCurrentUserInfo(){
        return usrModel.getCurrentUserInfo() ;
    }

    public void clearLoginUser(){
        usrModel.clearLoginUser() ;
    }

    /**
     * The callback can get onFail with an empty string or with a network message, and onSuccess
     * with the response's success flag.
     */
    public void sendVerifyCode(String mobile ,int opType, final DataCallback<Boolean> dataCallback){

        usrModel.sendVerifyCode(mobile, opType, new MyObserver<BaseResponse<JSONObject>>(this ) {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                // 网络错误把提示语交给页面显示
                dataCallback.onFail(throwable.getMessage());
            }

            @Override
            public void onNext(BaseResponse<JSONObject> response) {
                super.onNext(response);
                // 服务器拒绝时（已提示 msg）也告知页面，以便重新获取验证码
                if(!response.success) dataCallback.onFail("");
            }

            @Override
            public void onSucceed(BaseResponse<JSONObject> response) {
                dataCallback.onSuccess(response.success) ;
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * 注册
     * @param phoneNum
     * @param password
     * @param validateCode
     */
    public void register(final String phoneNum , String password,
                                  String validateCode, final DataCallback<Boolean> dataCallback){

        // The checks run in the order phone, code, password and stop at the first empty one. For
        // example, if all three are empty, only the phone message is reported.
        if(TextUtils.isEmpty(phoneNum)){
            dataCallback.onFail("手机号码不能为空") ;
            return ;
        }

        if(TextUtils.isEmpty(validateCode)){
            dataCallback.onFail("验证码不能为空") ;
            return ;
        }

        if(TextUtils.isEmpty(password)){
            dataCallback.onFail("密码不能为空") ;
            return ;
        }

        // Only the hash is sent to the server.
        password = StringUtils.md5(password) ;

        usrModel.register(phoneNum, password, validateCode, new MyObserver<BaseResponse<RegisterResponse>>(this ) {

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                // A network error reports an empty message here, whereas sendVerifyCode passes on
                // the throwable's text.
                dataCallback.onFail("") ;
            }

            @Override
            public void onSucceed(BaseResponse<RegisterResponse> response) {
                // Stores the phone number through rememberName before the page is told.
                usrModel.rememberName(phoneNum);
                dataCallback.onSuccess(response.success) ;
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * 忘记密码？
     * @param mobile
     * @param newPsw
     * @param smsCode
     * @param dataCallback
     */
    public void forgetPassword(final String mobile , String newPsw,
                          String smsCode, final DataCallback<Boolean> dataCallback){

        // Same check order as register: mobile, then code, then password.
        if(TextUtils.isEmpty(mobile)){
            dataCallback.onFail("手机号码不能为空") ;
            return ;
        }

        if(TextUtils.isEmpty(smsCode)){
            dataCallback.onFail("验证码不能为空") ;
            return ;
        }

        if(TextUtils.isEmpty(newPsw)){
            dataCallback.onFail("密码不能为空") ;
            return ;
        }

        newPsw = StringUtils.md5(newPsw) ;

        // This is a plain Observer, so the success flag is checked here and a rejection passes the
        // server msg to onFail. onSuccess always receives null.
        usrModel.findPsw(mobile, newPsw, smsCode,new Observer<BaseResponse<FindPswResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<FindPswResponse> findPswResponseBaseResponse) {
                if(findPswResponseBaseResponse.success){
                    dataCallback.onSuccess(null);
                }else{
                    dataCallback.onFail(findPswResponseBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                dataCallback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * 修改用户信息
     * @param sex
     * @param name
     * @param birthday
     * @param photo
     * @param province
     * @param city
     * @param dataCallback
     */
    public void editUserInfo(int sex , String name,
                          String birthday, String photo,
                          String province, String city, final DataCallback dataCallback){
        // Merges the inputs with the cached user, which must not be null. sex is kept only if it
        // is 1 or 2, and each empty string falls back to the stored value. For example, sex 0 with
        // a stored sex of 2 and name "" sends sex 2 and the stored name.
        UserInfo userInfo = this.usrModel.getCurrentUserInfo() ;
        // 比对用户信息

        final int finalSex = (sex == 1 || sex == 2) ? sex : userInfo.sex;
        final String finalName = TextUtils.isEmpty(name) ? userInfo.name : name;
        final String finalBirthday = TextUtils.isEmpty(birthday) ? userInfo.birthday : birthday;
        final String finalPhoto = TextUtils.isEmpty(photo) ? userInfo.photo : photo;
        final String finalProvince = TextUtils.isEmpty(province) ? userInfo.province : province;
        final String finalCity = TextUtils.isEmpty(city) ? userInfo.city : city;

        usrModel.editUserInfo(finalSex ,
                finalName, finalBirthday, finalPhoto,
                finalProvince, finalCity, new MyObserver<BaseResponse<JSONObject>>(this ) {

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                dataCallback.onFail(throwable.getMessage());
            }

            @Override
            public void onSucceed(BaseResponse<JSONObject> jsonObjectBaseResponse) {

                // Caches exactly the merged values that were sent, and only after the server
                // accepts them.
                usrModel.saveEditUser(finalSex, finalName, finalBirthday,
                        finalPhoto, finalProvince, finalCity);

                dataCallback.onSuccess(null);
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * On success the code is cached for the user and echoed to the caller; a rejection passes on
     * the server msg.
     */
    public void weixinBind(final String code, final DataCallback<String> callback) {

        usrModel.weixinBind(code, new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JSONObject> jsonObjectBaseResponse) {

                if(jsonObjectBaseResponse.success){
                    usrModel.saveUserWxCode(code);
                    callback.onSuccess(code);
                }else {
                    callback.onFail(jsonObjectBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    public void weixinUnbind(final DataCallback<String> callback) {

        usrModel.weixinUnbind(new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JSONObject> jsonObjectBaseResponse) {

                if(jsonObjectBaseResponse.success){
                    // Clears the cached WeChat code by storing an empty string.
                    usrModel.saveUserWxCode("");
                    callback.onSuccess(null);
                }else {
                    callback.onFail(jsonObjectBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Chains the token request into the Qiniu upload. A successful token response emits the path
     * and token pair, a failed one errors with "上传失败", and the pair feeds QiniuUploadManager.put.
     * The chain subscribes on the io scheduler and delivers its results on the main thread.
     */
    public void uploadImage(final String mainImagePath, final DataCallback<String> callback) {
        if (TextUtils.isEmpty(mainImagePath)) {
            callback.onFail("图片为空！");
            return;
        }

        commonModel.getUploadTokenObservable()
                .flatMap(new Function<BaseResponse<QiniuTokenResponse>, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(final BaseResponse<QiniuTokenResponse> qiniuTokenResponseBaseResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<String[]> emitter) throws Exception {
                                // obj.uptoken is read only when success is true.
                                if (qiniuTokenResponseBaseResponse.success) {
                                    String[] info = new String[2];
                                    info[0] = mainImagePath;
                                    info[1] = qiniuTokenResponseBaseResponse.obj.uptoken;
                                    com.tencent.mm.opensdk.utils.Log.e("头像注册-->",info[0]);
                                    emitter.onNext(info);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("上传失败"));
                                }
                            }
                        });

                    }
                }).flatMap(new Function<String[], ObservableSource<QiniuUploadManager.UploadResult>>() {
            @Override
            public ObservableSource<QiniuUploadManager.UploadResult> apply(String[] strings) throws Exception {
                return QiniuUploadManager.getInstance().put(strings[0], null, strings[1]);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QiniuUploadManager.UploadResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(QiniuUploadManager.UploadResult value) {
                        // A null result reports failure, but a non-null result whose isSucceed is
                        // false calls neither callback method.
                        if (value != null && value.isSucceed) {
                            callback.onSuccess(value.url);
                        } else if (value == null) {
                            callback.onFail("上传失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Token rejections and upload exceptions both arrive here with their
                        // messages.
                        callback.onFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * opType is passed through as given. The phone is checked before the code, and only an
     * accepted change updates the cached phone.
     */
    public void editPhone(int opType , final String phone, String smsCode, final DataCallback callback) {
        if(TextUtils.isEmpty(phone)){
            callback.onFail("手机号码不能为空") ;
            return ;
        }

        if(TextUtils.isEmpty(smsCode)){
            callback.onFail("验证码不能为空") ;
            return ;
        }

        usrModel.editPhone(opType, phone, smsCode, new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JSONObject> jsonObjectBaseResponse) {

                if(jsonObjectBaseResponse.success){
                    usrModel.saveUserPhone(phone);
                    callback.onSuccess(null);
                }else {
                    callback.onFail(jsonObjectBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Both passwords are hashed before sending. Only the new hash is cached on success, so later
     * reads of the cached password see the new one.
     */
    public void editPassword(String newPassword, String oldPassword,final  DataCallback callback) {
        if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(oldPassword)){
            callback.onFail("密码不能为空") ;
            return ;
        }

        final String finalPsw = StringUtils.md5(newPassword) ;
        oldPassword = StringUtils.md5(oldPassword);

        usrModel.updPsw(finalPsw,oldPassword, new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JSONObject> jsonObjectBaseResponse) {

                if(jsonObjectBaseResponse.success){
                    usrModel.saveUserPassword(finalPsw);
                    callback.onSuccess(null);
                }else {
                    callback.onFail(jsonObjectBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Overload that sets a password without the old one, going through editPsw instead of updPsw;
     * the new hash is cached on success.
     */
    public void editPassword(String password, final DataCallback callback) {
        if(TextUtils.isEmpty(password)){
            callback.onFail("密码不能为空") ;
            return ;
        }

        final String finalPsw = StringUtils.md5(password);

        usrModel.editPsw(finalPsw,new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JSONObject> jsonObjectBaseResponse) {

                if(jsonObjectBaseResponse.success){
                    usrModel.saveUserPassword(finalPsw);
                    callback.onSuccess(null);
                }else {
                    callback.onFail(jsonObjectBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Depending on the method, onSuccess carries the Boolean success flag, the bound code, the
     * uploaded URL or null. onFail may get an empty string, a local check message, the server msg
     * or an exception message.
     */
    public interface DataCallback<T> {

        void onSuccess(T t) ;

        void onFail(String msg) ;
    }
}
