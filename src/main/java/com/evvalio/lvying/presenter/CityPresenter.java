/*
 * Loads the full city list through CommonModel and hands it to a DataCallback, sorted by each
 * city's fisChar ignoring case. A response succeeds only if its success flag is set and its list
 * is non-null; otherwise onFail gets the server message. A stream error gives onFail an empty
 * string.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.view.BaseView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CityPresenter extends BasePresenter{
	CommonModel commonModel = new CommonModel();
	public CityPresenter(BaseView view) {
		super(view);
	}
	
	public void getAllCity(DataCallback<ArrayList<CityBean>> dataCallback) {
		commonModel.getAllCity(new Observer<BaseResponse<ArrayList<CityBean>>>() {
			@Override
			public void onSubscribe(Disposable d) {
			}
			
			@Override
			public void onNext(BaseResponse<ArrayList<CityBean>> response) {
				LogUtils2.e("=====");
				if(response.success&&response.obj!=null){
					// Sorts the response list in place, so the callback gets that same list
					// object, now ordered; for example "b" sorts before "C" because case is
					// ignored.
					Collections.sort(response.obj, new Comparator<CityBean>() {
						@Override
						public int compare(CityBean cityBean, CityBean t1) {
							// A null fisChar on either city would throw here, since the comparison
							// is called on it directly.
							return cityBean.fisChar.compareToIgnoreCase(t1.fisChar);
						}
					});
					
					dataCallback.onSuccess(response.obj);
				}else{
					dataCallback.onFail(response.msg);
				}
			}
			
			@Override
			public void onError(Throwable e) {
				dataCallback.onFail("");
				LogUtils2.e("------");
			}
			@Override
			public void onComplete() {
			}
		});
	}
	
	/**
	 * Receives either the sorted list or a failure message from getAllCity.
	 */
	public interface DataCallback<T>{
		void onSuccess(T data);
		void onFail(String msg);
	}
	
}
