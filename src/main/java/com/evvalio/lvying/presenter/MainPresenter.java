/*
 * Presenter shared by the main fragment, the main activity and the goods search screen. Each
 * constructor sets a different subset of fields, so each method works only with some constructors.
 * loadNewList needs the MainFragment constructor. didGo2Edit, didCreationTips and logout need
 * MainActivity. getUser returns early without usrModel and skips view updates without activity.
 * Network subscriptions are registered with addDisposable, but local creation-list reads are not.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.AdModel;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.NewsResponse;
import com.evvalio.lvying.net.response.QiniuTokenResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.LoginActivity;
import com.evvalio.lvying.view.SearchGoodsActivity;
import com.evvalio.lvying.view.fragment.MainFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPresenter extends BasePresenter{
    MainFragment view;
    /**
     * The next news page to request. It starts at 0 until a refresh sets it to 1.
     */
    int current;
    AdModel model;
    MainActivity activity;
    UsrModel usrModel;
    CommonModel commonModel;
    CreationModel creationModel;

    public MainPresenter(MainFragment view) {
        super(view);
        this.view = view;
        model = new AdModel();
    }
    public void loadNewList(boolean refresh){
        if(refresh){
            current = 1;
        }
        model.getNewList(current, new Observer<BaseResponse<NewsResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<NewsResponse> baseResponse) {
                if(baseResponse.success && baseResponse.obj != null){
                    // The second argument is true for pages after the first, so later pages append
                    // rather than replace.
                    view.onNewsSucceed(baseResponse.obj.records,current !=1);
                    if(baseResponse.obj.records!=null){
                        // The page advances after the first page even if it is empty, and after
                        // any non-empty page. For example, a refresh loads page 1 and moves
                        // current to 2. If page 2 comes back empty, current stays 2 and the next
                        // load asks for page 2 again.
                        if(baseResponse.obj.records.size() !=0 || current == 1) {
                            current++;
                        }
                    }
                }
                if(!TextUtils.isEmpty(baseResponse.msg)) {
                    ToastUtils.show(baseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showNetErr();
            }

            @Override
            public void onComplete() {
                // onLoadFinish runs only on completion; the error path shows showNetErr instead.
                view.onLoadFinish();
            }
        });
    }


    public MainPresenter(MainActivity activity) {
        super(activity);
        this.activity = activity;
        model = new AdModel();
        usrModel = new UsrModel(activity);
        commonModel = new CommonModel();
        creationModel = new CreationModel(activity);
    }


    public MainPresenter(SearchGoodsActivity activity) {
        super(activity);
        model = new AdModel();
        usrModel = new UsrModel(activity);
        commonModel = new CommonModel();
    }

    public void loadAdList(){
    }

    public void didGo2Edit(){
        // Reads the creations saved on the device and hands them to the activity's edit view. Read
        // errors are ignored.
        creationModel.getCreationListFromLocal(new Observer<List<AddCreationRequest>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<AddCreationRequest> addCreationRequests) {
                activity.render2Edit(addCreationRequests);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void didCreationTips(){
        // Without a logged-in user no tip is computed and renderCreationTips is not called.
        if(usrModel.getCurrentUserInfo() == null){
            return;
        }
        creationModel.getCreationListFromLocal(new Observer<List<AddCreationRequest>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<AddCreationRequest> addCreationRequests) {
                boolean finalTips = false;
                if(addCreationRequests !=null && addCreationRequests.size()>0) {
                    List<AddCreationRequest> list = new ArrayList<>();
                    for (AddCreationRequest request : addCreationRequests) {
                        // uid 1 marks a creation whose tip was already given. For example, with
                        // stored uids 0, 1, 0, two entries become 1, are written back, and the tip
                        // is shown. If all are already 1, an empty list is written and the tip is
                        // hidden.
                        if (request.uid != 1) {
                            finalTips = true;
                            request.uid = 1;
                            list.add(request);
                        }
                    }
                    creationModel.updateCreationList(list);
                }
                activity.renderCreationTips(finalTips);

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void init(){

    }
    /**
     * Shows the cached user at once if there is one, then refreshes it from the server.
     */
    public void getUser(){
        if(usrModel == null){
            return ;
        }
        if(usrModel.getCurrentUserInfo() != null && activity!=null){
            activity.setUserInfo(usrModel.getCurrentUserInfo());
        }
        usrModel.getUserInfo(new Observer<BaseResponse<UserInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<UserInfo> userInfoBaseResponse) {
                // updateLoginUser keeps the stored user's tokens, so it needs a stored user.
                if(userInfoBaseResponse.success && userInfoBaseResponse.obj != null && usrModel.getCurrentUserInfo() != null){
                    usrModel.updateLoginUser(userInfoBaseResponse.obj);
                    if(activity!=null){
                        activity.setUserInfo(userInfoBaseResponse.obj);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Needs the MainActivity constructor, since it uses activity and usrModel.
     */
    public void logout(){
        activity.showProgressDialog();
        usrModel.logout(new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<JSONObject> jsonObjectBaseResponse) {
                // The stored user is cleared only after the server confirms. A failed logout keeps
                // the session and just shows the message.
                if(jsonObjectBaseResponse.success){
                    activity.finish();
                    LoginActivity.startActivity(activity);
                    usrModel.clearLoginUser();
                }
                ToastUtils.show(jsonObjectBaseResponse.msg);
            }

            @Override
            public void onError(Throwable throwable) {
                // A network failure shows a generic error toast instead of the server message.
                ToastUtils.show(R.string.net_error);
                activity.hideProgressDialog();
            }

            @Override
            public void onComplete() {
                activity.hideProgressDialog();
            }
        });
    }

    /**
     * Stores a fresh upload token through CommonModel when the reply carries obj. Errors are
     * ignored and any stored token is kept.
     */
    public void getQiNiuToken(){
        commonModel.getUploadToken(new Observer<BaseResponse<QiniuTokenResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<QiniuTokenResponse> baseResponse) {
                if(baseResponse.obj != null){
                    String token = baseResponse.obj.uptoken;
                    commonModel.saveQiniuToken(token);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
