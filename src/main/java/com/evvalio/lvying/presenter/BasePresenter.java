/*
 * Base for presenters. It keeps the view it serves and a CompositeDisposable that collects
 * subscriptions, so clearObserver can cancel them together. onFailResponse is the shared path for
 * failed server responses.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * presenter 基类，持有 view 并管理订阅
 * @param <T> 管理view层与presenter层
 */
public class BasePresenter<T extends BaseView> {
	T view;
	protected CompositeDisposable compositeDisposable = new CompositeDisposable();
	
	public BasePresenter(T view) {
		this.view = view;
	}
	
	public void addDisposable(Disposable disposable) {
		compositeDisposable.add(disposable);
	}
	
	public void clearObserver() {
		// clear disposes each added subscription but keeps the container usable, so later
		// addDisposable calls still take effect.
		compositeDisposable.clear();
	}
	
	public void onFailResponse(BaseResponse response){
		// A code of "1001" also sends the user to the login view; the message toast shows on every
		// failure.
		if("1001".equals(response.code)){
			view.go2LoginView();
		}
		ToastUtils.show(response.msg);
	}
}
