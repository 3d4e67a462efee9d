/*
 * Queries partner data through PartnerApi, built once from the LvyingNetClient singleton. It
 * offers a paged template list, a sell-record search and a QR code refresh, each run on the io
 * scheduler and observed on the main thread.
 */
package com.evvalio.lvying.model;

import android.content.Context;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.PartnerSellItem;
import com.evvalio.lvying.bean.QrcodeRefresh;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.PartnerApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PartnerModel {
    PartnerApi api;
    
    public PartnerModel(Context context) {
    	api = LvyingNetClient.getInstance().obtainClient().create(PartnerApi.class);
    }
    
    public void queryPartnerTempList(int page, Observer<BaseResponse<BasePageInfo<Template>>> callBack) {
    	// Page size is fixed at 10 here and in templateListSearch, not taken from
    	// Constants.NUMBER.PAGE_SIZE.
    	api.partnerTempList(page, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void templateListSearch(int page, String beginTime, String endTime, int templateId, Observer<BaseResponse<BasePageInfo<PartnerSellItem>>> callBack) {
    	// beginTime, endTime and templateId are forwarded as given, with no empty-string branch
    	// like the one in ScnicModel.
    	api.templateListSearch(page, 10, beginTime, endTime, templateId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void refreshQrcode(long templateId, Observer<BaseResponse<QrcodeRefresh>> callBack) {
    	// templateId is a long here but an int in templateListSearch.
    	api.refreshCode(templateId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
}
