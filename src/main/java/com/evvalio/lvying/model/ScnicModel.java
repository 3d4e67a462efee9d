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
	 * An empty type selects the unfiltered request, and keyword_type and templateId are then
	 * ignored. A null type throws NullPointerException from equals.
	 */
	public void getVisitRecordList(String type, String keyword_type, int templateId, int page, int pageSize, Observer<BaseResponse<BasePageInfo<ScenicVisitBean>>> callBack) {
		if (type.equals("")) {
			api.getVisitRecordList(page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}else {
			api.getVisitRecordList(type, keyword_type, templateId, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}
	}
	
	/**
	 * An empty field selects the unfiltered request, and keyName and template_id are then ignored.
	 * A null field throws from equals.
	 */
	public void buyerInfoList(String field, String keyName, int template_id, int page, int pageSize, Observer<BaseResponse<BasePageInfo<ScenicOrderBean>>> callBack) {
		if (field.equals("")) {
			api.buyerInfoList(page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}else {
			api.buyerInfoList(field, keyName, template_id, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
		}
	}
}
