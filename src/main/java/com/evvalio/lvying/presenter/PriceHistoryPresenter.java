/*
 * Pages through the order list for PriceActivity and loads one order's details for NoteActivity.
 * Each constructor sets only its own screen field, so loadPriceHistory needs the PriceActivity
 * constructor and loadPriceInfo needs the NoteActivity one. The field current holds the page to
 * ask for next and moves on only after a successful response. Every subscription is handed to
 * addDisposable from the base presenter.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.model.OrderModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.OrderInfoResponse;
import com.evvalio.lvying.net.response.OrderListResponse;
import com.evvalio.lvying.view.NoteActivity;
import com.evvalio.lvying.view.PriceActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PriceHistoryPresenter extends BasePresenter {

    OrderModel model;
    PriceActivity activity;
    NoteActivity noteActivity;
    /**
     * Page number sent on the next loadPriceHistory call, starting at 1.
     */
    int current = 1;

    public PriceHistoryPresenter(PriceActivity activity) {
        super(activity);
        this.activity = activity;
        model = new OrderModel();
    }

    public PriceHistoryPresenter(NoteActivity noteActivity) {
        super(noteActivity);
        this.noteActivity = noteActivity;
        model = new OrderModel();
    }

    public void loadPriceHistory() {
        model.getOrderList(current, new Observer<BaseResponse<OrderListResponse>>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<OrderListResponse> response) {
                if (response.success && response.obj != null) {
                    // The second argument is false only for page 1, so the activity can tell a
                    // fresh list from rows to append.
                    activity.onSucceed(response.obj.list, current != 1);
                    if (response.obj.list == null)
                        return;
                    // Advance only when rows came back, or on page 1 even if it was empty. For
                    // example, if page 3 returns an empty list, current stays 3 and the next call
                    // asks for page 3 again.
                    if (response.obj.list.size() != 0 || current == 1) {
                        current++;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // current is left unchanged, so a retry asks for the same page.
                activity.showNetErr();
            }

            @Override
            public void onComplete() {

            }

        });

    }


    public void loadPriceInfo(String orderNo) {
        model.getOrderInfo(orderNo, new Observer<BaseResponse<OrderInfoResponse>>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<OrderInfoResponse> response) {
                if (response.success && response.obj != null) {
                    // A failed response or an error leaves the note screen without a callback.
                    noteActivity.onSucceedLoadInfo(response.obj.order);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

        });

    }


}
