/*
 * Fetches the paged trends feed and the privacy data through TrendsApi, built once in the
 * constructor. Each request runs on the io scheduler, and its result is posted to the main thread.
 */
package com.evvalio.lvying.model;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.PrivacyBean;
import com.evvalio.lvying.bean.TrendsBean;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.TrendsApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TrendsModel {
	TrendsApi api;
    public TrendsModel() {
        api = LvyingNetClient.getInstance().obtainClient().create(TrendsApi.class);
    }

    public void getTrendsList(int page, Observer<BaseResponse<BasePageInfo<TrendsBean>>> callBack) {
        // Page size is Constants.NUMBER.PAGE_SIZE, shared with the order and product lists.
        api.getTrendsList(page, Constants.NUMBER.PAGE_SIZE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Takes no arguments, and the whole privacy payload arrives as one PrivacyBean.
     */
    public void getPrivacy(Observer<BaseResponse<PrivacyBean>> callBack) {
    	api.getPrivacyData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

}
