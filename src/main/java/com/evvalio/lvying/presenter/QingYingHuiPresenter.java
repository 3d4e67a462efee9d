/*
 * Feeds MoBanFragment two independent paged lists: template items from TemplateModel under a fixed
 * classify type string, and the user's works from CreationModel. Each list keeps its own page
 * counter. A refresh resets the counter to 1, and each successful response adds one. Both end
 * every response or error with competedView, after rendering rows with the refresh flag, toasting
 * the failure message, or showing a network error. No disposable is kept.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.TemplateModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.fragment.MoBanFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class QingYingHuiPresenter extends BasePresenter<MoBanFragment> {

    /**
     * Template list page. It starts at 0 until a refresh sets it to 1.
     */
    private int page;
    /**
     * Works list page. It starts at 1, so the first load works without a refresh.
     */
    private int personalWorksPage = 1;

    TemplateModel templateModel = new TemplateModel();
    CreationModel creationModel;

    public QingYingHuiPresenter(MoBanFragment moBanFragment) {
        super(moBanFragment);

        // The creation model is built from the fragment's context at construction time.
        creationModel = new CreationModel(moBanFragment.getContext());

    }

    /**
     * 获取轻影汇数据列表数据
     *
     * @param isRefresh       是否刷新数据，true数据刷新，false，数据加载更多
     * @param firstClassify   一级分类类型
     * @param secondClassify  二级分类类型
     */
    public void getQingYingHuiList(final boolean isRefresh, String firstClassify, String secondClassify){

        if (isRefresh)page = 1;

        // The user argument is null, and an empty string plus the fixed type string fill the
        // remaining slots of this seven-argument model call.
        templateModel.getQijingList(
                page,
                null,
                firstClassify,
                secondClassify,
                "",
                "QingYingHuiClassifyType",
                new Observer<BaseResponse<BasePageInfo<QijingData>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<BasePageInfo<QijingData>> basePageInfoBaseResponse) {

                        if (basePageInfoBaseResponse.success && basePageInfoBaseResponse.obj != null) {
                            // Only success advances the page, so a failed load repeats the same
                            // page.
                            page++;

                            view.setQingYingHuiDataList(basePageInfoBaseResponse.obj.rows, isRefresh);
                        } else {

                            ToastUtils.show(basePageInfoBaseResponse.msg);
                        }

                        // Called after both branches so the fragment's loading state ends.
                        view.competedView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetErr();
                        // An error leaves page unchanged.
                        view.competedView();
                    }

                    @Override
                    public void onComplete() {

                    }
                }

        );

    }

    /** 获取我的作品列表
     * @param isRefresh 是否刷新数据，true数据刷新，false，数据加载更多
     */
    public void getPersonalWorksList(final boolean isRefresh){

        if (isRefresh)personalWorksPage = 1;

        // The same two fixed options are sent with every page request.
        Map<String,Object> map=new HashMap<>();

        map.put("display","1" );
        map.put("noAuthUid","1" );
        creationModel.getCreationList(
                personalWorksPage, map, new Observer<BaseResponse<BasePageInfo<AddCreationRequest>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<BasePageInfo<AddCreationRequest>> basePageInfoBaseResponse) {

                        if (basePageInfoBaseResponse.success && basePageInfoBaseResponse.obj != null) {
                            // Advances separately from the template page.
                            personalWorksPage++;
                            view.setPersonalWorksDataList(basePageInfoBaseResponse.obj.rows, isRefresh);
                        } else {
                            ToastUtils.show(basePageInfoBaseResponse.msg);
                        }

                        view.competedView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetErr();
                        // An error leaves personalWorksPage unchanged and still ends the loading
                        // state.
                        view.competedView();
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );

    }

}
