/*
 * Starts a template purchase through WeChat Pay or Alipay. After a successful Alipay payment it
 * fetches the template, saves it as a local creation entry and gives that entry's local id to the
 * view. didPaySucceed first asks the server to create an order. The WeChat branch then passes the
 * order to payByWx and does nothing more in this class. The Alipay branch runs the SDK payment off
 * the main thread and calls didRefreshTemplateSucceed when it succeeds. Request errors show the
 * view's network error, and completion ends its loading state.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.bean.WeixinOrderResponse;
import com.evvalio.lvying.db.dao.CreationDao;
import com.evvalio.lvying.model.AliModel;
import com.evvalio.lvying.model.TemplateModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.PayView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PayPresenter extends BasePresenter<PayView> {
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_ALIPAY = 2;
    /**
     * model creates Alipay orders and runs payV2; templateModel reloads the template once payment
     * has succeeded.
     */
    AliModel model = new AliModel();
    TemplateModel templateModel = new TemplateModel();

    public PayPresenter(PayView view) {
        super(view);
    }

    /**
     * Builds a creation entry from the template and the current user, stores it through
     * CreationDao and returns queryNewOne's result, whose localId goes to the view. The current
     * user must not be null, because its name fills mainStar, director and playactor.
     */
    public AddCreationRequest addInitVideoCreateion(Template obj) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AddCreationRequest addCreationRequest = new AddCreationRequest();
        addCreationRequest.videoPath = obj.previewVideo;
        addCreationRequest.title = obj.name;
        UserInfo userInfo = new UsrModel(view.getActivity()).getCurrentUserInfo();
        addCreationRequest.orderNo = obj.orderNo;
        addCreationRequest.zipUrl = obj.zipUrl;
        addCreationRequest.audioUrl = obj.audioUrl;
        addCreationRequest.mainPic = obj.mainPic;
        addCreationRequest.display = "1";
        // Formatted in the device's default time zone as year-month-day with a 24-hour time.
        addCreationRequest.createTime = simpleDateFormat.format(new Date());
        addCreationRequest.mainStar = userInfo.name;
        addCreationRequest.director = userInfo.name;
        addCreationRequest.playactor = userInfo.name;
        CreationDao creationDao = new CreationDao(view.getActivity());
        // queryNewOne supplies the returned entry and its localId, so it must run after the
        // insert.
        creationDao.add(addCreationRequest);
        return creationDao.queryNewOne();
    }


    public void didRefreshTemplateSucceed(long templateId) {
        templateModel.getTemplateInfo(templateId, new MyObserver<BaseResponse<Template>>(this) {

            @Override
            public void onSucceed(BaseResponse<Template> templateBaseResponse) {

                // A null response skips the entry, and a null entry skips paySucceed, so in either
                // case the view hears nothing from paySucceed.
                if (templateBaseResponse != null) {
                    AddCreationRequest creationInfo = addInitVideoCreateion(templateBaseResponse.obj);
                    if (creationInfo != null) {
                        view.paySucceed(creationInfo.localId);
                    }
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.showNetErr();
            }

            @Override
            public void onComplete() {
                view.competedView();
            }
        });
    }

    public void didPaySucceed(int payType, long templateId, int buyNum) {

        // Any payType other than TYPE_WEIXIN, including TYPE_ALIPAY, takes the Alipay branch.
        if (payType == TYPE_WEIXIN) {
            WxModel.getInstance().addWeixinOrder(templateId, buyNum, new MyObserver<BaseResponse<WeixinOrderResponse>>(this) {

                @Override
                public void onError(ExceptionHandle.ResponeThrowable throwable) {
                    view.showNetErr();
                }

                @Override
                public void onSucceed(BaseResponse<WeixinOrderResponse> response) {
                    if (response == null) {
                        return;
                    }
                    WeixinOrderResponse weixinInfo = response.obj;

                    if (weixinInfo != null) {
                        // Hands the order to the WeChat payment flow; its outcome does not come
                        // back through this observer.
                        WxModel.getInstance().payByWx(weixinInfo);
                    }
                }

                @Override
                public void onComplete() {
                    view.competedView();
                }
            });
        } else {
            // The response body is the order string passed to payV2. A null or empty string ends
            // the flow without starting a payment.
            model.addAliPay(templateId, buyNum, new MyObserver<BaseResponse<String>>(this) {

                @Override
                public void onError(ExceptionHandle.ResponeThrowable throwable) {
                    view.showNetErr();
                }

                @Override
                public void onSucceed(BaseResponse<String> response) {
                    if (response == null) {
                        return;
                    }
                    final String info = response.obj;

                    if (!TextUtils.isEmpty(info)) {
                        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                            @Override
                            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {

                                // payV2 blocks until the payment screen returns, hence the io
                                // scheduler. The result map is observed on the main thread, so the
                                // toasts and view calls below run there.
                                Map<String, String> result = model.payV2(view.getActivity(), info);
                                emitter.onNext(result);
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Map<String, String>>() {


                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Hands the Alipay subscription to addDisposable alongside
                                        // the request observers.
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(Map<String, String> value) {
                                        // Only resultStatus "9000" leads to the template refresh
                                        // and so to paySucceed. Any other status shows the SDK
                                        // memo or the generic failure text.
                                        if (value != null && "9000".equals(value.get("resultStatus"))) {
                                            didRefreshTemplateSucceed(templateId);
                                        } else {
                                            // Without the Alipay app the SDK answers here too, e.g.
                                            // 4000 系统繁忙 or 5000 重复请求; its memo may be empty.
                                            String memo = value.get("memo");
                                            if (!TextUtils.isEmpty(memo)) {
                                                ToastUtils.show(memo);
                                            } else {
                                                ToastUtils.show(R.string.pay_fail);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An exception thrown by payV2 lands here and shows the
                                        // generic failure text.
                                        ToastUtils.show(R.string.pay_fail);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }

                @Override
                public void onComplete() {
                    // Ends the loading state when the order request finishes, which can happen
                    // while payV2 is still running.
                    view.competedView();
                }
            });
        }
    }
}
