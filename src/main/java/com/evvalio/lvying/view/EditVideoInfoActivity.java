/*
 * Collects a title, director, main star and actors for a video creation, prefilled from a
 * serialized AddCreationRequest or from a record loaded by local id. In save-and-return mode the
 * confirm button saves the fields and posts the resulting SampleVideo on the event bus. Otherwise
 * it starts downloads through CreationPresenter and sets isReady2Go. render2CreationActivity
 * either moves on to VideoCreationActivity, once samples have arrived, or shows a
 * ProgressDownloadWindow. onSamples stores the samples and re-enters that method when isReady2Go
 * is set. While the window is showing, touches and back presses are swallowed.
 */
package com.evvalio.lvying.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.DownloadService;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.ProgressDownloadWindow;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives presenter callbacks through CreationView and download progress, samples and failures
 * through DownloadService.DownloadResultListener; several CreationView callbacks are left empty.
 */
public class EditVideoInfoActivity extends BaseActivity implements CreationView, DownloadService.DownloadResultListener {
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_zhuyan)
    EditText etZhuyan;
    @BindView(R.id.et_yanyuan)
    EditText etYanyuan;
    @BindView(R.id.et_daoyan)
    EditText etDaoyan;
    @BindView(R.id.tv_opera_show)
    TextView tvOperaShow;
    /**
     * Puts the request under the key "creation", which onCreate reads back with
     * getSerializableExtra.
     */
    public static final void startActivity(Activity mContext, AddCreationRequest addCreation){
        Intent intent = new Intent(mContext,EditVideoInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("creation",addCreation);
        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }

    /**
     * A nonzero id makes onCreate load the record from the presenter; 0 is the read default and
     * means no id.
     */
    public static final void startActivity(Activity mContext, long localId){
        Intent intent = new Intent(mContext,EditVideoInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("localId",localId);
        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }

    /**
     * isFromVideo true selects save-and-return on confirm and makes downloadFiles do nothing.
     */
    public static final void startActivity(Activity mContext, long localId,boolean isFromVideo){
        Intent intent = new Intent(mContext,EditVideoInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("localId",localId);
        bundle.putBoolean("isFromVideo",isFromVideo);
        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }

    AddCreationRequest creation;
    long localId;
    CreationPresenter presenter;
    DownloadService service;
    ProgressDownloadWindow window;
    ArrayList<SampleVideo> sampleVideos;
    boolean isFromVideo;
    String audioUrl;
    String orderNo;
    String zipUrl;


    /**
     * Set once confirm is pressed in download mode; onSamples uses it to decide whether to
     * navigate as soon as samples arrive, then clears it.
     */
    boolean isReady2Go = false;

    /**
     * Shakes the demo hint between -5dp and +5dp: a repeat count of 5 gives six 400 ms passes, 2.4
     * s in all, and the end listener puts the view back at 0 instead of leaving it at +5dp.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvOperaShow, "translationX", -DisplayUtil.dip2px(EditVideoInfoActivity.this,5),  DisplayUtil.dip2px(EditVideoInfoActivity.this,5));
            objectAnimator.setRepeatCount(5);
            objectAnimator.setDuration(400);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    tvOperaShow.setTranslationX(0);
                }
            });
            objectAnimator.start();

        }
    };

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_video);
        ButterKnife.bind(this);
        presenter = new CreationPresenter(this);
        // The intent's creation is read first and replaced below when a local id is given; for
        // example, a launch with id 42 uses queryVideoCreationByLocalId(42).
        creation = (AddCreationRequest)getIntent().getSerializableExtra("creation");
        localId = getIntent().getLongExtra("localId",0);
        if(localId !=0){
            creation = presenter.queryVideoCreationByLocalId(localId);
        }
        isFromVideo = getIntent().getBooleanExtra("isFromVideo",false);
        //判断是否自动填充
        if(creation != null&&!TextUtils.isEmpty(creation.title)){
            etName.setText(creation.title);
            etZhuyan.setText(creation.mainStar);
            etYanyuan.setText(creation.playactor);
            etDaoyan.setText(creation.director);
            checkPermission();
        }
        setToolbarTitle("信息填写");

    }
    /**
     * 检查权限
     */
    private void checkPermission(){
        // Asks for both storage permissions, with an explanation dialog for denied ones and a
        // settings dialog once asking again is no longer possible; if any permission is still
        // denied, the screen closes.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "需要开启读写文件权限!", "同意", "取消");
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        scope.showForwardToSettingsDialog(deniedList, "请前往设置中开启读写文件权限", "同意", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if(!allGranted){
                            finish();
                        }

                    }
                });
    }

    /**
     * Only in download mode and with a creation: copies orderNo, zipUrl and audioUrl into fields
     * before starting the download, so the didGo2CreationActivity call that follows in onClick
     * receives them; with no creation they stay null.
     */
    private void downloadFiles() {
        if(!isFromVideo){

            if(creation!=null){
                orderNo = creation.orderNo;
                zipUrl = creation.zipUrl;
                audioUrl = creation.audioUrl;
                presenter.downloadAudioAndFile(creation,this,this.toString());
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted, so the hint becomes visible in a later main-thread message rather than during
        // onStart itself.
        etName.post(new Runnable() {
            @Override
            public void run() {
                tvOperaShow.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Schedules the shake one second after each resume; onPause removes the pending run so it
        // does not fire while paused.
        etName.postDelayed(animationRunnable,1 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        etName.removeCallbacks(animationRunnable);
    }

    @OnClick({R.id.btn_sure,R.id.tv_opera_show})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_sure:
                if(isFromVideo){
                    //需要返回
                    SampleVideo sampleVideo = presenter.saveCreationInfo(localId,etName.getText().toString(),etDaoyan.getText().toString(),etZhuyan.getText().toString(),etYanyuan.getText().toString());

                    EventBusCenter.getInstance().post(sampleVideo);
                    finish();
                }else{
                    //开启下载,准备前缀两个文件
                    downloadFiles();
                    // downloadFiles must run first because it fills audioUrl, orderNo and zipUrl,
                    // which are passed here.
                    presenter.didGo2CreationActivity(localId,audioUrl,orderNo,etName.getText().toString(),etDaoyan.getText().toString(),etZhuyan.getText().toString(),etYanyuan.getText().toString(),zipUrl);

                    isReady2Go = true;
                }
                break;
            case R.id.tv_opera_show:
                ContentWebViewActivity.startActivity(this,"http://www.videoapp.example/static/app/demonstration.html","操作演示");
                break;
        }
    }

    @Override
    public void onDownloadSucceed(DownloadModel.DownloadResponse downloadResponse) {


    }

    @Override
    public void onProgress(int progress) {
        // Moved onto the main thread because it updates the progress window.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(window !=null){
                    window.setProgress(progress);
                }
                LogUtils2.i("下载中-----------》进度:"+progress);
            }
        });

    }

    @Override
    public void renderSampleVideo(List<SampleVideo> sampleVideos) {

    }

    /**
     * If samples are present and navigation has not yet happened, saves the form, opens
     * VideoCreationActivity, marks isShowWindow so a repeat call does nothing more, dismisses the
     * window and finishes. Otherwise it creates the window once and shows it as non-focusable and
     * not dismissable by outside touches.
     */
    @Override
    public void render2CreationActivity() {
        // Skips all UI work once the activity is destroyed, since this can be reached from
        // download callbacks.
        if(isActivityDestroyed()){
            return;
        }
        if(sampleVideos!=null&&!isShowWindow){


            presenter.saveCreationInfo(localId, etName.getText().toString(), etDaoyan.getText().toString(), etZhuyan.getText().toString(), etYanyuan.getText().toString());
            VideoCreationActivity.startActivity(this,localId);
            isShowWindow = true;

            if(window!=null&&window.isShowing()){
                window.dismiss();
            }
            finish();
        }else{
            if(window == null){
                window = new ProgressDownloadWindow(this);
            }
            if(!window.isShowing()){
                window.setFocusable(false);
                window.setOutsideTouchable(false);
                window.show();
            }
        }
    }

    @Override
    public void renderUploadProgress(double progress) {

    }

    @Override
    public void renderSucceedView() {

    }

    @Override
    public void renderSucceedView(CreationRespone response) {

    }

    @Override
    public void renderCreationList(List<AddCreationRequest> creationList, boolean isRef) {
    }

    @Override
    public void showUploadFailTips() {

    }

    /**
     * Despite its name, set true only when render2CreationActivity has navigated away; it blocks a
     * second navigation.
     */
    private boolean isShowWindow = false;

    @Override
    public void onDownloadFail(String msg) {

        // Clearing isFromVideo makes any later confirm take the download path; the message is
        // shown in both branches, and the window is dismissed first if it is open.
        isFromVideo = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(window!= null&&window.isShowing()){
                    window.dismiss();
                    ToastUtils.show(msg);
                }else{
                    ToastUtils.show(msg);
                }

            }
        });


    }



    boolean isBind;
    /**
     * On connect, registers this activity as the service listener so onProgress, onSamples and
     * onDownloadFail reach it; on disconnect, only the reference is cleared.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Called when the connection with the service is established
            service = ((DownloadService.DownloadBinder) iBinder).getService();
            if(service!=null){
                LogUtils2.i("连接服务-----------》");
                service.setListener(EditVideoInfoActivity.this);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the connection with the service disconnects unexpectedly
            service = null;
            LogUtils2.i("断开服务-----------》");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when the bound flag is set; the flag is reset so onSamples and onDestroy do
        // not unbind twice.
        if(isBind){
            unbindService(conn);
            isBind = false;
        }
    }

    /**
     * Null samples are ignored. Example: confirm pressed before the download ends shows the
     * window; when samples arrive here, isReady2Go re-enters render2CreationActivity, which now
     * navigates because sampleVideos is non-null.
     */
    @Override
    public void onSamples(List<SampleVideo> samples) {
        if(samples != null){
            sampleVideos = (ArrayList)samples;
            LogUtils2.i("下载完成-----------》");


            if(isReady2Go){
                render2CreationActivity();
                finish();
                isReady2Go = false;
            }

            if(isBind){
                unbindService(conn);
                isBind = false;
            }
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returning false while the progress window is up keeps every touch away from the form.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(window !=null&&window.isShowing()){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back is ignored while the progress window is up, so the download screen cannot be left
     * halfway.
     */
    @Override
    public void onBackPressed() {
        if(window !=null&&window.isShowing()){
            return;
        }
        super.onBackPressed();
    }
}
