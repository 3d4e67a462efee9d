package com.evvalio.lvying.model;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.TemplateApi;
import com.evvalio.lvying.net.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * pageSize is not declared here, so it comes from BaseModel. Every paged call in this class shares
 * that value.
 */
public class TemplateModel extends BaseModel {
    TemplateApi api;

    public TemplateModel() {
        api = LvyingNetClient.getInstance().obtainClient().create(TemplateApi.class);
    }

    public void getTemplateCateList(Observer<BaseResponse<List<TemplateCategory>>> callBack) {
        api.getTemplateCategoryList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Same request as above, narrowed by view.
     */
    public void getTemplateCateList(Observer<BaseResponse<List<TemplateCategory>>> callBack, String view) {
        api.getTemplateCategoryList(view).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    /**
     * Sends null for sign. The overload below passes a caller-supplied sign instead.
     */
    public void getTemplateList(long categoryId, String keyword, int page, String type, String view, String tab, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.getTemplateList(
                categoryId,
                keyword, 
                page, 
                pageSize, 
                type, 
                view, 
                tab,
                null
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void getTemplateList(long categoryId, String keyword, int page, String type, String view, String tab, String sign, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.getTemplateList(
                categoryId,
                keyword, 
                page, 
                pageSize, 
                type, 
                view, 
                tab,
                sign
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    /**
     * Uses the shorter API overload, which sends neither tab nor sign.
     */
    public void getTemplateList(long categoryId, String keyword, int page, String type, String view, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.getTemplateList(
                categoryId,
                keyword, 
                page, 
                pageSize, 
                type, 
                view
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void getQijingList(int page, String keyword, String type, String view, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
        api.getQijingList(page, pageSize, keyword, type, view).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void getQijingList(int page, String keyword, String type, String view, String tab, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
    	// Sends an empty string for sign, whereas getTemplateList sends null. Keep each as it is,
    	// because the API layer may treat the two differently.
    	api.getQijingList(page, pageSize, keyword, type, view, tab, "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void getQijingList(int page, String keyword, String type, String view, String tab, String sign, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
    	api.getQijingList(page, pageSize, keyword, type, view, tab, sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void templateListSearch(String keyword, int page, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.templateListSearch(keyword, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Adds a name filter and sort order to the keyword search.
     */
    public void templateListSearch(String keyword, String name, String sortType, int page, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.templateListSearch(keyword, name, sortType, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void getTemplateInfo(long id, MyObserver<BaseResponse<Template>> callBack) {
    	api.getTemplate(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * 起景搜索
     * @param page
     * @param keyword
     * @param callBack
     */
    public void searchQiJingList(int page, String keyword, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
        api.searchQiJingList(page, pageSize, keyword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
 
}
