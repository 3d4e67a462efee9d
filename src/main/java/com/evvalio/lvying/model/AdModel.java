/*
 * Wraps the ad service's Retrofit calls so each request runs on the RxJava io scheduler and
 * delivers its response to the caller's observer on the Android main thread.
 */
package com.evvalio.lvying.model;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.AdApi;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.NewsResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AdModel {

    AdApi adApi = LvyingNetClient.getInstance().obtainClient().create(AdApi.class);

    public void getAdList(MyObserver<BaseResponse<List<AdInfo>>> observer){
        adApi.getAdList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * The page size sent with each news request comes from Constants.NUMBER.PAGE_SIZE, not from
     * BaseModel, which this class does not extend.
     */
    public void getNewList(int page, Observer<BaseResponse<NewsResponse>> observer){
        adApi.getNewsList(page, Constants.NUMBER.PAGE_SIZE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
