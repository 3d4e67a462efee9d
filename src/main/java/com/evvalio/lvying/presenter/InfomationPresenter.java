/*
 * Backs the user-information screen. It shows the locally stored user at once, fetches a fresh
 * copy from the server and stores it, and submits edits. A head image is uploaded to Qiniu first.
 * Its resulting URL is kept in currentPicKey, and editUsrInfo sends it along with the other
 * fields. So uploadImg must complete before editUsrInfo for a new picture to be included.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.QiniuUploadManager;
import com.evvalio.lvying.net.Urls;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.InfomationActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfomationPresenter extends BasePresenter{
    InfomationActivity infomationActivity;
    UsrModel model;

    CommonModel commonModel;
    /**
     * Holds Urls.QINIU_HOST plus the key returned by the last successful upload. It stays null
     * until then, so an edit without an upload sends null as the picture.
     */
    private String currentPicKey;

    public InfomationPresenter(InfomationActivity infomationActivity) {
        super(infomationActivity);
        this.infomationActivity = infomationActivity;
        model = new UsrModel(infomationActivity);
        commonModel = new CommonModel();
    }

    /**
     * Lets the screen render cached data without waiting for the network. It does nothing if no
     * user is stored.
     */
    public void loadFromCache(){
        UserInfo user = model.getCurrentUserInfo();
        if(user != null) {
            infomationActivity.onGetUserInfoSucceed(user);
        }
    }




    public void loadInfomation(){
        model.getUserInfo(new Observer<BaseResponse<UserInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<UserInfo> baseResponse) {
                // The user is only stored and shown when the call succeeded and carried a user
                // object. An unsuccessful reply is silently ignored.
                if(baseResponse != null && baseResponse.success && baseResponse.obj!=null){
                    // The user is saved before the view is updated, so the cache matches what is
                    // shown.
                    model.updateLoginUser(baseResponse.obj);
                    infomationActivity.onGetUserInfoSucceed(baseResponse.obj);
                }
            }

            @Override
            public void onError(Throwable e) {
                infomationActivity.showNetErr();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void editUsrInfo(int sex,String nickName,String birthday,String province,
                            String city){
        // The dialog is closed in onError or onComplete, which ends every request.
        infomationActivity.showProgressDialog(infomationActivity.getString(R.string.updating));
        model.editUserInfo(sex, nickName, birthday, currentPicKey, province, city, new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<JSONObject> baseResponse) {
                if(baseResponse.success){
                    infomationActivity.onEditUserInfoSucceed();
                }
                // A non-empty server message is shown on success and on failure alike.
                if(!TextUtils.isEmpty(baseResponse.msg)) {
                    ToastUtils.show(baseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                infomationActivity.hideProgressDialog();
                infomationActivity.showNetErr();
            }

            @Override
            public void onComplete() {
                infomationActivity.hideProgressDialog();
            }
        });
    }


    public void uploadImg(final String path){
        infomationActivity.showProgressDialog();
        // Two steps in order: fetch an upload token through CommonModel, then upload the file at
        // path with it. The progress dialog covers both.
        commonModel.getQiniuToken(this, new CommonModel.TokenCallback() {
            @Override
            public void token(String token) {
                // No key is passed, so the key taken from the upload response is the one used.
                QiniuUploadManager.uploadManager.put(path,
                        null,
                        token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // If the upload returned no response or no "key", currentPicKey
                                // keeps its previous value. The dialog is still closed either way.
                                if (response != null) {
                                    try {
                                        currentPicKey = Urls.QINIU_HOST+response.getString("key");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                infomationActivity.hideProgressDialog();
                            }
                        },
                        null);
            }
        });
    }

    /**
     * Returns the stored user's photo, or null when no user is stored.
     */
    public String getHeadUrl(){
        UserInfo user = model.getCurrentUserInfo();
        if(user != null){
            return user.photo;
        }
        return null;
    }
}
