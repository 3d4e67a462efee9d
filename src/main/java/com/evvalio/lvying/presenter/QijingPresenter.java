/*
 * Loads paged QijingData lists for QiJingFragment in three ways: filtered with a classify type,
 * filtered without one, and by search text. All three share one page counter. A refresh resets it
 * to 1, and each successful response moves it on by one, so a later non-refresh call fetches the
 * following page. Every outcome ends in competedView: rows are rendered with the refresh flag, a
 * failed response is toasted, and an error shows the network error. No disposable is kept for
 * these requests.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.model.TemplateModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.fragment.QiJingFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class QijingPresenter extends BasePresenter<QiJingFragment> {
    TemplateModel templateModel = new TemplateModel();
    /**
     * Starts at 0 until a refresh sets it to 1. It is shared by all three loaders, so switching
     * between them without a refresh continues the other's count.
     */
    private int page;

    public QijingPresenter(QiJingFragment view) {
        super(view);
    }


    public void getQijingList(final boolean isRefresh, String userId, String category, String isRecommend, String classifyType) {
        if (isRefresh) page = 1;

        templateModel.getQijingList(page, userId, category, isRecommend, classifyType, new Observer<BaseResponse<BasePageInfo<QijingData>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<BasePageInfo<QijingData>> basePageInfoBaseResponse) {

                if (basePageInfoBaseResponse.success && basePageInfoBaseResponse.obj != null) {
                    // The page moves on only after success, so a failed response retries the same
                    // page.
                    page++;
                    view.renderQijingList(basePageInfoBaseResponse.obj.rows, isRefresh);

                } else {
                    ToastUtils.show(basePageInfoBaseResponse.msg);
                }

                // Reached on both branches, so the view always ends its loading state after a
                // response.
                view.competedView();

            }

            @Override
            public void onError(Throwable e) {
                // An error also leaves page unchanged.
                view.showNetErr();
                view.competedView();

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Same paging and callbacks as the overload above, without the classify type.
     */
    public void getQijingList(final boolean isRefresh, String userId, String category, String isRecommend) {
        if (isRefresh) page = 1;

        templateModel.getQijingList(page, userId, category, isRecommend, new Observer<BaseResponse<BasePageInfo<QijingData>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<BasePageInfo<QijingData>> basePageInfoBaseResponse) {

                if (basePageInfoBaseResponse.success && basePageInfoBaseResponse.obj != null) {
                    page++;
                    view.renderQijingList(basePageInfoBaseResponse.obj.rows, isRefresh);

                } else {
                    ToastUtils.show(basePageInfoBaseResponse.msg);
                }

                view.competedView();

            }

            @Override
            public void onError(Throwable e) {
                view.showNetErr();
                view.competedView();

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Search uses the same counter, so a new query should pass isRefresh true to start again from
     * page 1.
     */
    public void searchQijingList(final boolean isRefresh, String queryName) {
        if (isRefresh) page = 1;

        templateModel.searchQiJingList(page, queryName, new Observer<BaseResponse<BasePageInfo<QijingData>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<BasePageInfo<QijingData>> basePageInfoBaseResponse) {

                if (basePageInfoBaseResponse.success && basePageInfoBaseResponse.obj != null) {
                    // Advances only for a successful response with data.
                    page++;
                    view.renderQijingList(basePageInfoBaseResponse.obj.rows, isRefresh);

                } else {
                    ToastUtils.show(basePageInfoBaseResponse.msg);
                }

                view.competedView();

            }

            @Override
            public void onError(Throwable e) {
                view.showNetErr();
                view.competedView();

            }

            @Override
            public void onComplete() {

            }
        });

    }
}
