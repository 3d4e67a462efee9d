/*
 * Bridges an RxJava stream of BaseResponse items to a presenter: each subscription's Disposable is
 * handed to the presenter, successful responses go to onSucceed, failed ones go to the presenter,
 * and stream errors are wrapped before reaching the subclass.
 */
package com.evvalio.lvying.net;

import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.presenter.BasePresenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class MyObserver<T extends BaseResponse> implements Observer<T> {
    BasePresenter presenter;
    public MyObserver(BasePresenter presenter){
        this.presenter=presenter;
    }

    @Override
    public void onSubscribe(Disposable d) {
        presenter.addDisposable(d);
    }
    @Override
    public void onNext(T t) {
        // Only the success flag is checked, and a failed response never reaches onSucceed.
        if (t.success){
            onSucceed(t);
        }else {
            presenter.onFailResponse(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Both branches end in the typed onError overload, so subclasses see one error type.
        if (e instanceof Exception) {
            onError(ExceptionHandle.handleException(e));
        } else {
            onError(new ExceptionHandle.ResponeThrowable(e, ExceptionHandle.UNKNOWN));
        }
    }

    @Override
    public abstract void onComplete() ;

    public abstract void onSucceed(T t);

    public abstract void onError(ExceptionHandle.ResponeThrowable e);

}
