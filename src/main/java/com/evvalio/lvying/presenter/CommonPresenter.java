/*
 * Uploads a local file to Qiniu in two chained steps: it fetches an upload token from CommonModel,
 * then passes the path and token to QiniuUploadManager.put. The work runs on the io scheduler and
 * results arrive on the Android main thread. The subscription joins the presenter's composite, so
 * clearObserver cancels an upload in progress. The callback receives the UploadResult only when it
 * reports success, and receives null on any stream error.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.net.QiniuUploadManager;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.QiniuTokenResponse;
import com.evvalio.lvying.utils.CallBackFunUtil;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Bound to the plain BaseView, so any view type can use it.
 */
public class CommonPresenter extends BasePresenter<BaseView> {

	CommonModel commonModel = new CommonModel();
	public CommonPresenter(BaseView view) {
		super(view);
	}
	
	/**
	 * 上传文件
	 */
	public void uploadFile(String path, CallBackFunUtil<QiniuUploadManager.UploadResult> callBackFunUtil){
		LogUtils2.e("正在上传文件！---------");
		//获取七牛token
		commonModel.getUploadTokenObservable()
			.flatMap(new Function<BaseResponse<QiniuTokenResponse>, ObservableSource<String[]>>() {
				@Override
				public ObservableSource<String[]> apply(BaseResponse<QiniuTokenResponse> qiniuTokenResponseBaseResponse) throws Exception {
					// Wrapping the token check in an Observable turns a refused token into a
					// stream error, which skips the upload step and goes straight to onError.
					return Observable.create(new ObservableOnSubscribe<String[]>() {
						@Override
						public void subscribe(ObservableEmitter<String[]> emitter) throws Exception {
							// Only a successful token response emits the path and token pair;
							// otherwise the upload fails and the callback gets null.
							if(qiniuTokenResponseBaseResponse.success){
								// The path and token travel as a two-element array: index 0 is the
								// path and index 1 the token, and the next step reads them in that
								// order.
								emitter.onNext(new String[]{path,qiniuTokenResponseBaseResponse.obj.uptoken});
								emitter.onComplete();
							} else {
								// The exception carries the server message, but onError below only
								// logs fixed text and does not pass the message on.
								emitter.onError(new Exception(qiniuTokenResponseBaseResponse.msg));
							}
						}
					});
				}
			}).flatMap(new Function<String[], ObservableSource<QiniuUploadManager.UploadResult>>() {
				// Must read strings[0] as the path and strings[1] as the token, matching the array
				// built above; put's second argument is passed as null.
				@Override
				public ObservableSource<QiniuUploadManager.UploadResult> apply(String[] strings) throws Exception {
					//上传文件
					return QiniuUploadManager.getInstance().put(strings[0], null, strings[1]);
				}
			}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<QiniuUploadManager.UploadResult>() {
				@Override
				public void onSubscribe(Disposable d) {
					// Registering here lets clearObserver stop either the token request or the
					// upload.
					addDisposable(d);
				}
				
				@Override
				public void onNext(QiniuUploadManager.UploadResult uploadResult) {
					// A result that is null or not isSucceed is dropped without any callback, so
					// the caller hears nothing in that case; only onError reports failure, by
					// passing null.
					if(callBackFunUtil!=null&&uploadResult!=null&&uploadResult.isSucceed){
						callBackFunUtil.callBackFun(uploadResult);
					}
				}
				
				@Override
				public void onError(Throwable e) {
					// Errors from either step, whether a token refusal or a failed upload, end
					// here.
					if(callBackFunUtil!=null){
						callBackFunUtil.callBackFun(null);
					}
					LogUtils2.e("上传文件失败！----------------");
				}
				
				// Nothing to do on completion, because success was already delivered in onNext.
				@Override
				public void onComplete() {
				
				}
			});//end Observer
	}
}
