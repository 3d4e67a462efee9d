/*
 * Issues template, category and Qijing queries through TemplateApi, built once in the constructor.
 * Every paged request takes its page size from pageSize, which TemplateModel does not declare and
 * so inherits from BaseModel. Overloads differ only in which filters they pass. Shorter overloads
 * call shorter API overloads or fill the missing filter with null or an empty string, so callers
 * pick one by the filters they hold.
 */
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

public class TemplateModel extends BaseModel {
    TemplateApi api;

    public TemplateModel() {
        api = LvyingNetClient.getInstance().obtainClient().create(TemplateApi.class);
    }

    /**
     * Unfiltered, unpaged category list.
     */
    public void getTemplateCateList(Observer<BaseResponse<List<TemplateCategory>>> callBack) {
        api.getTemplateCategoryList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Same request as above, narrowed by type.
     */
    public void getTemplateCateList(Observer<BaseResponse<List<TemplateCategory>>> callBack, String type) {
        api.getTemplateCategoryList(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    /**
     * Sends null for categoryIds. The overload below passes caller-supplied categoryIds instead.
     */
    public void getTemplateList(long categoryId, String cityName, int page, String lat, String lng, String typeIds, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        // The arguments follow the API's positional order: categoryId, cityName, page, pageSize,
        // lat, lng, typeIds, categoryIds. Swapping two of the String arguments would still
        // compile, so keep this order.
        api.getTemplateList(
                categoryId,
                cityName, 
                page, 
                pageSize, 
                lat, 
                lng, 
                typeIds,
                null
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Full form, with every filter coming from the caller. A null typeIds or categoryIds is passed
     * through unchanged.
     */
    public void getTemplateList(long categoryId, String cityName, int page, String lat, String lng, String typeIds, String categoryIds, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.getTemplateList(
                categoryId,
                cityName, 
                page, 
                pageSize, 
                lat, 
                lng, 
                typeIds,
                categoryIds
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    /**
     * Uses the shorter API overload, which sends neither typeIds nor categoryIds.
     */
    public void getTemplateList(long categoryId, String cityName, int page, String lat, String lng, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.getTemplateList(
                categoryId,
                cityName, 
                page, 
                pageSize, 
                lat, 
                lng
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    /**
     * Sends neither categoryIds nor type, through the five-argument API overload.
     */
    public void getQijingList(int page, String cityName, String lat, String lng, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
        api.getQijingList(page, pageSize, cityName, lat, lng).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    public void getQijingList(int page, String cityName, String lat, String lng, String categoryIds, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
    	// Sends an empty string for type, whereas getTemplateList sends null. Keep each as it is,
    	// because the API layer may treat the two differently.
    	api.getQijingList(page, pageSize, cityName, lat, lng, categoryIds, "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Full form, with both categoryIds and type from the caller. The overload above fixes type to
     * an empty string.
     */
    public void getQijingList(int page, String cityName, String lat, String lng, String categoryIds, String type, Observer<BaseResponse<BasePageInfo<QijingData>>> callBack) {
    	api.getQijingList(page, pageSize, cityName, lat, lng, categoryIds, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    /**
     * Keyword-only search. The API takes keyword before page here, unlike searchQiJingList, where
     * page comes first.
     */
    public void templateListSearch(String keyword, int page, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.templateListSearch(keyword, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Adds typeIds and categoryIds filters to the keyword search.
     */
    public void templateListSearch(String keyword, String typeIds, String categoryIds, int page, MyObserver<BaseResponse<BasePageInfo<Template>>> callBack) {
        api.templateListSearch(keyword, typeIds, categoryIds, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
    
    /**
     * Loads one template by id, unpaged, and delivers it through MyObserver like the template list
     * calls.
     */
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
        // Pages with the inherited pageSize, as the other Qijing lists do.
        api.searchQiJingList(page, pageSize, keyword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }
 
}
