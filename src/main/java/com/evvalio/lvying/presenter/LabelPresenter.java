/*
 * Loads and creates tags through CreationModel. It reports results to a CityPresenter.DataCallback
 * instead of a view method. Success delivers data, an unsuccessful reply delivers the server
 * message, and a network error delivers an empty string.
 */
package com.evvalio.lvying.presenter;

import android.content.Context;

import com.evvalio.lvying.bean.TagBean;
import com.evvalio.lvying.bean.TagListBean;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.BaseView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class LabelPresenter extends BasePresenter{

    CreationModel model;

    /**
     * model is only created when the view is a BaseActivity. With any other view it stays null, so
     * both methods need an activity.
     */
    public LabelPresenter(BaseView view) {
        super(view);
        if(view instanceof BaseActivity){
            model = new CreationModel((Context)view);
        }
    }


    public void getLabelList(CityPresenter.DataCallback<List<TagBean>> callback){
        // Always asks for page 1; there is no paging state here.
        model.getTagList(1, new Observer<BaseResponse<TagListBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(BaseResponse<TagListBean> tagListBeanBaseResponse) {
                // An unsuccessful reply, or one with no obj, is reported as a failure carrying the
                // server message, which may itself be empty.
                if(tagListBeanBaseResponse.success && tagListBeanBaseResponse.obj!=null){
                    callback.onSuccess(tagListBeanBaseResponse.obj.records);
                }else{
                    callback.onFail(tagListBeanBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFail("");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void addTag(String tag,CityPresenter.DataCallback<TagBean> callback){
        model.addTag(tag, new Observer<BaseResponse<TagBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<TagBean> tagBeanBaseResponse) {
                // On success obj is passed as is, even if the server left it null.
                if (tagBeanBaseResponse.success) {
                    callback.onSuccess(tagBeanBaseResponse.obj);
                } else {
                    callback.onFail(tagBeanBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFail("");
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
