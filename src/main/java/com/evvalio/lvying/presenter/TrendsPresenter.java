/*
 * Loads the trends feed page by page for TrendsView through TrendsModel. page starts at 0, a
 * refresh sets it to 1, and each rendered page advances it, so load-more calls continue from the
 * last successful page. A refused reply shows its message and keeps the page for a retry. Every
 * outcome, including a network error, ends with competedView.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.TrendsBean;
import com.evvalio.lvying.model.TrendsModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.TrendsView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class TrendsPresenter extends BasePresenter {

    TrendsView view;
    TrendsModel model;

    public TrendsPresenter(TrendsView view) {
        super(view);
        this.view = view;
        model = new TrendsModel();
    }

    private int page;

    public void getTrendsList(final boolean isRefresh) {
        if (isRefresh) {
            this.page = 1;
        }

        model.getTrendsList(page, new Observer<BaseResponse<BasePageInfo<TrendsBean>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Registered with BasePresenter through addDisposable.
                addDisposable(disposable);

            }

            @Override
            public void onNext(BaseResponse<BasePageInfo<TrendsBean>> baseResponse) {
                if (baseResponse.success && baseResponse.obj != null) {
                    view.showList(baseResponse.obj.rows, isRefresh);
                    // Advanced only here: a refresh renders page 1 and moves to 2, so the next
                    // load-more asks for page 2.
                    page++;
                } else {
                    ToastUtils.show(baseResponse.msg);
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
