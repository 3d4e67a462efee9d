/*
 * Serves shared app data by fetching the Qiniu upload token, submitting feedback and loading the
 * city list from the common API. It also caches the token and the last AMap location in TinyDb.
 * Network methods run on the io scheduler and report on the main thread. getQiniuToken ties the
 * two halves together by answering from the cache first and then refreshing that cache from the
 * server.
 */
package com.evvalio.lvying.model;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.db.TinyDb;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.CommonApi;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.QiniuTokenResponse;
import com.evvalio.lvying.presenter.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommonModel {
    CommonApi api = LvyingNetClient.getInstance().obtainClient().create(CommonApi.class);
    /**
     * Both fields are created when the model is built, and db reads LvyingApp.lvyingApp, so that
     * application instance must exist before any CommonModel is made.
     */
    TinyDb db = new TinyDb(LvyingApp.lvyingApp);

    /**
     * Returns the raw request without schedulers or a subscription, so the caller chooses threads
     * and must subscribe before the request is sent.
     */
    public Observable<BaseResponse<QiniuTokenResponse>> getUploadTokenObservable(){
        return api.getUploadToken();
    }

    public void getUploadToken(Observer<BaseResponse<QiniuTokenResponse>> observer){
        api.getUploadToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void saveQiniuToken(String token){
        db.putString(Constants.P_KEY.KEY_QINIU_TOKEN, token);
    }

    /**
     * The callback can fire twice: at once with a non-empty cached token, then again when the
     * server sends a fresh one, which also replaces the cache. The server request is made even
     * when a cached token exists. basePresenter must not be null because it receives the
     * Disposable. A failed request, or a response with a null obj, leaves the cache unchanged and
     * calls nothing.
     */
    public void getQiniuToken(final BasePresenter basePresenter, final TokenCallback tokenCallback){
        String token = db.getString(Constants.P_KEY.KEY_QINIU_TOKEN);
        if(!TextUtils.isEmpty(token) && tokenCallback != null){
            tokenCallback.token(token);
        }

        getUploadToken(new Observer<BaseResponse<QiniuTokenResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                basePresenter.addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<QiniuTokenResponse> commonResponseBaseResponse) {
                if(commonResponseBaseResponse.obj != null){
                    saveQiniuToken(commonResponseBaseResponse.obj.uptoken);
                    if(tokenCallback != null){
                        tokenCallback.token(commonResponseBaseResponse.obj.uptoken);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void addFeedback(String content, String contact, String picPaths, Observer<BaseResponse<JSONObject>> observer){
        api.addFeedback(content, contact, picPaths).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void getAllCity(Observer<BaseResponse<ArrayList<CityBean>>> observer){
        api.getAllCity().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void saveLocationData(AMapLocation aMapLocation){
        db.putString(Constants.P_KEY.KEY_LOCATION_CITY, aMapLocation.getCity());
        db.putDouble(Constants.P_KEY.KEY_LOCATION_LAT, aMapLocation.getLatitude());
        db.putDouble(Constants.P_KEY.KEY_LOCATION_LON, aMapLocation.getLongitude());
    }

    /**
     * A missing coordinate reads as 0, and the three keys are the ones saveLocationData writes.
     */
    public void getCacheLocationData(LocationModel.LocationData locationData){
        locationData.lat = db.getDouble(Constants.P_KEY.KEY_LOCATION_LAT, 0);
        locationData.lon = db.getDouble(Constants.P_KEY.KEY_LOCATION_LON, 0);
        locationData.city = db.getString(Constants.P_KEY.KEY_LOCATION_CITY);
    }

    public interface TokenCallback{
        void token(String token);
    }
}
