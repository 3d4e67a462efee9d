/*
 * Requests site statistics through ScenicSatisticsApi, built once in the constructor. The call
 * runs on the io scheduler, and the single ScenicSatisticsBean response is delivered on the main
 * thread.
 */
package com.evvalio.lvying.model;

import com.evvalio.lvying.bean.ScenicSatisticsBean;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.ScenicSatisticsApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScenicSatisticsModel extends BaseModel {
    ScenicSatisticsApi api;

    public ScenicSatisticsModel() {
        api = LvyingNetClient.getInstance().obtainClient().create(ScenicSatisticsApi.class);
    }

    /**
     * Takes no parameters, and each call issues a fresh request.
     */
    public void getSiteStatistics(Observer<BaseResponse<ScenicSatisticsBean>> callBack) {
        api.getSiteStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
}
