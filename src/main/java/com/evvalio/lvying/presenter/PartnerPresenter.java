/*
 * Loads partner template pages, searches partner sale records and refreshes a template QR code,
 * each for one of three activities. Each constructor stores only its own activity and leaves the
 * other activity fields null. So queryPartnerTempList needs the PartnerActivity presenter,
 * templateListSearch needs the PartSellListActivity one and getQrcode needs the QrcodePicActivity
 * one. Both list methods share one page counter, and every presenter loads the current user once,
 * when it is built.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.PartnerSellItem;
import com.evvalio.lvying.bean.QrcodeRefresh;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.PartnerModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.view.PartSellListActivity;
import com.evvalio.lvying.view.PartnerActivity;
import com.evvalio.lvying.view.QrcodePicActivity;

public class PartnerPresenter extends BasePresenter {
    private PartnerActivity partnerActivity ;
    private PartnerModel model ;

    private PartSellListActivity partSellListActivity ;
    /**
     * Set only around templateListSearch requests; queryPartnerTempList never touches it, so
     * isLoading() reflects only the sale-list search.
     */
    private boolean isLoading ;

    private QrcodePicActivity qrcodePicActivity ;
    /**
     * Read once in the constructor, so getQrcode does not see a change of user after the presenter
     * is built.
     */
    private UserInfo userInfo ;

    /**
     * Each constructor also builds the models from the given view, which the shared code below
     * relies on.
     */
    public PartnerPresenter(PartnerActivity view) {
        super(view);
        partnerActivity = view ;
        model = new PartnerModel(view) ;
        UsrModel usrModel = new UsrModel(view) ;
        userInfo = usrModel.getCurrentUserInfo() ;
    }

    public PartnerPresenter(QrcodePicActivity view) {
        super(view);
        qrcodePicActivity = view ;
        model = new PartnerModel(view) ;
        UsrModel usrModel = new UsrModel(view) ;
        userInfo = usrModel.getCurrentUserInfo() ;
    }

    public PartnerPresenter(PartSellListActivity view) {
        super(view);
        partSellListActivity = view ;
        model = new PartnerModel(view) ;
        UsrModel usrModel = new UsrModel(view) ;
        userInfo = usrModel.getCurrentUserInfo() ;
    }

    /**
     * Next page to request, shared by both list methods. It is 0 until a refresh call sets it to
     * 1, so a first call with isRefresh false asks for page 0.
     */
    private int page ;
    public void queryPartnerTempList(final boolean isRefresh){
        if(isRefresh){
            // A refresh restarts at page 1, while a non-refresh call asks for whatever page the
            // last success left. For example, a refresh loads page 1 and leaves page at 2, so the
            // next scroll call loads page 2.
            page = 1  ;
        }

        model.queryPartnerTempList(page, new MyObserver<BaseResponse<BasePageInfo<Template>>>(this) {
            @Override
            public void onSucceed(BaseResponse<BasePageInfo<Template>> response) {
                if(response.obj != null){
                    partnerActivity.onListCallback(isRefresh,response.obj.rows);
                    // Advanced only when the body carries data, so a null obj makes the next call
                    // repeat the same page.
                    page ++ ;
                }

            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                // A failure only ends the view's loading state; page is left unchanged.
                partnerActivity.competedView();
            }

            @Override
            public void onComplete() {

            }
        }) ;
    }

    public boolean isLoading(){
        return isLoading ;
    }

    public void templateListSearch(final boolean isRefresh ,String orderNo ,String title ,int auditStatus){
        if(isRefresh){
            page = 1  ;
        }
        // Marks a search in flight until onSucceed, onError or onComplete clears it.
        isLoading = true ;
        model.templateListSearch(page, orderNo, title, auditStatus, new MyObserver<BaseResponse<BasePageInfo<PartnerSellItem>>>(this) {
            @Override
            public void onSucceed(BaseResponse<BasePageInfo<PartnerSellItem>> response) {
                if(response.obj != null){
                    // Unlike the template list, this callback also receives the total row count.
                    partSellListActivity.onListCallback(isRefresh,response.obj.rows,response.obj.total);
                    page ++ ;
                }

                isLoading = false ;
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                isLoading = false ;
                partSellListActivity.competedView();
            }

            @Override
            public void onComplete() {
                isLoading = false ;
            }
        });
    }

    public void getQrcode(long id){
        model.refreshQrcode(id, new MyObserver<BaseResponse<QrcodeRefresh>>(this) {

            @Override
            public void onSucceed(BaseResponse<QrcodeRefresh> response) {
                if(response.obj != null && userInfo != null){
                    // The user id is narrowed to int for the view. Nothing happens when the body
                    // or the cached user is null.
                    qrcodePicActivity.reCodePic((int) userInfo.id ,response.obj.qrcode);
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onFailResponse(BaseResponse response) {
        // After the base handling, ends the loading state of the attached view, if there is one.
        super.onFailResponse(response);

        if(view != null){
            view.competedView();
        }
    }
}
