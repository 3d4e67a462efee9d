package com.evvalio.lvying.model;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.ScenicModelBean;
import com.evvalio.lvying.bean.ScenicOrderBean;
import com.evvalio.lvying.bean.ScenicVisitBean;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.ScenicModelApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ScnicModel {
	ScenicModelApi api;
	
	public ScnicModel() {
		api = LvyingNetClient.getInstance().obtainClient().create(ScenicModelApi.class);
	}
	
	public void getMyTemplateList(Observer<BaseResponse<List<ScenicModelBean>>> callBack) {
		api.getMyTemplateList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
	}
	
	/**
	 * An empty startTime selects the unfiltered request, and endTime and templateId are then
	 * ignored. A null startTime throws NullPointerException from equals.
	 */
	public void getVisitRecordList(String startTime, String endTime, int templateId, int page, int pageSize, Observer<BaseResponse<BasePageInfo<ScenicVisitBean>>> callBack) {
		if (startTime.equals("")) {
			api.getVisitRecordList(page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}else {
			api.getVisitRecordList(startTime, endTime, templateId, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}
	}
	
	/**
	 * An empty startTime selects the unfiltered request, and endTime and templateId are then ignored.
	 * A null startTime throws from equals.
	 */
	public void buyerInfoList(String startTime, String endTime, int templateId, int page, int pageSize, Observer<BaseResponse<BasePageInfo<ScenicOrderBean>>> callBack) {
		if (startTime.equals("")) {
			api.buyerInfoList(page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}else {
			api.buyerInfoList(startTime, endTime, templateId, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}
	}
}
