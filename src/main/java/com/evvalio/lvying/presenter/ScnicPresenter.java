/*
 * Loads scenic data for two screens: with a ScenicSearchActivity it fetches the template list for
 * a picker, and with a ScenicListActivity it pages visit records and buyer orders by time range
 * and template. Each constructor stores only its own screen, so getMyTemplateList needs the
 * search-screen constructor and the two list loaders need the list-screen one. Every request goes
 * through ScnicModel to an anonymous observer. That observer renders on success, shows the server
 * message otherwise, shows a network error on failure, and ends by calling competedView.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.ScenicModelBean;
import com.evvalio.lvying.bean.ScenicOrderBean;
import com.evvalio.lvying.bean.ScenicVisitBean;
import com.evvalio.lvying.model.ScnicModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.ScenicListActivity;
import com.evvalio.lvying.view.ScenicSearchActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ScnicPresenter extends BasePresenter {

    private ScenicSearchActivity view;

    public ScnicPresenter(ScenicSearchActivity view) {
        super(view);
        this.view = view;
    }

    /**
     * Created as a field initialiser, so it exists before the rest of either constructor body
     * runs.
     */
    ScnicModel model = new ScnicModel();

    public void getMyTemplateList() {
        model.getMyTemplateList(new Observer<BaseResponse<List<ScenicModelBean>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<List<ScenicModelBean>> baseResponse) {
                // A successful reply with a null obj is treated like a failure and only shows msg.
                if (baseResponse.success && baseResponse.obj != null) {
                    view.showProPick(baseResponse.obj);
                } else {
                    ToastUtils.show(baseResponse.msg);
                }
                // Called after both branches, and again in onError, so the view is told the
                // request ended on every path.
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
     * One counter shared by getVisitRecordList and getBuyerInfoList. It starts at 0 until a
     * refresh sets it to 1, and switching lists without a refresh continues from the other list's
     * page.
     */
    private int page;
    private int size = 20;

    public void getVisitRecordList(boolean isRefresh, String startTime, String endTime, int templateId) {
        if (isRefresh) {
            this.page = 1;
        }

        model.getVisitRecordList(startTime, endTime, templateId, page, size, new Observer<BaseResponse<BasePageInfo<ScenicVisitBean>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<BasePageInfo<ScenicVisitBean>> baseResponse) {
                if (baseResponse.success && baseResponse.obj != null) {
                    listAct.showVisitList(isRefresh, baseResponse.obj.rows, baseResponse.obj.total);
                    // Advanced only after a rendered page. A refresh sets 1, a good reply renders
                    // page 1 and moves to 2, and the next load-more asks for page 2. A failed
                    // reply keeps the number, so a retry asks for the same page.
                    page++;
                } else {
                    ToastUtils.show(baseResponse.msg);
                }

                listAct.competedView();
            }

            @Override
            public void onError(Throwable e) {
                listAct.showNetErr();
                listAct.competedView();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public void getBuyerInfoList(boolean isRefresh, String startTime, String endTime, int templateId) {
        if (isRefresh) {
            this.page = 1;
        }

        model.buyerInfoList(startTime, endTime, templateId, page, size, new Observer<BaseResponse<BasePageInfo<ScenicOrderBean>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<BasePageInfo<ScenicOrderBean>> baseResponse) {
                if (baseResponse.success && baseResponse.obj != null) {
                    // Same paging as the visit records, on the shared counter and with the same
                    // fixed size of 20.
                    listAct.showOrderList(isRefresh, baseResponse.obj.rows, baseResponse.obj.total);
                    page++;
                } else {
                    ToastUtils.show(baseResponse.msg);
                }

                listAct.competedView();
            }

            @Override
            public void onError(Throwable e) {
                listAct.showNetErr();
                listAct.competedView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Set only by the list-screen constructor, which leaves view unset.
     */
    private ScenicListActivity listAct;

    public ScnicPresenter(ScenicListActivity listActivity) {
        super(listActivity);
        listAct = listActivity;
    }
}
