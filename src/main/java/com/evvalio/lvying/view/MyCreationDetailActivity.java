/*
 * Shows one creation passed as a serialized AddCreationRequest under "data". It plays the video,
 * shows the title, date and tags, and offers share, show/hide, delete and export, plus edit when
 * request.id is 0. The show/hide and delete actions go through CreationPresenter, and their
 * results are handled by renderSucceedView(CreationRespone) and renderSucceedView(); the other
 * CreationView methods do nothing here. A display value of "1" shows the hide action, and any
 * other value shows the make-public action. A successful delete posts a refresh event and closes
 * the screen.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.event.RefreshEvent;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.ShareDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyCreationDetailActivity extends BaseActivity implements CreationView {

    @BindView(R.id.video)
    MyJZVideoPlayerStandard videoView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_tag)
    TextView tvTag;
    @BindView(R.id.tv_show_hide)
    TextView tvShowHide;

    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_del)
    TextView tvDetete;
    @BindView(R.id.iv_share)
    ImageView ivShare;

    @BindView(R.id.tv_export)
    TextView tvExport;

    @BindView(R.id.tv_to_edit)
    TextView tvToEdit;
    @BindView(R.id.layout_online)
    View layoutOnline;

    /**
     * null when the "data" extra is missing; then the show/hide button is hidden and every click
     * is ignored.
     */
    AddCreationRequest request;

    private CreationPresenter creationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_detail);
        ButterKnife.bind(this);
        setCenterTitle(R.string.detail);
        request = (AddCreationRequest) getIntent().getSerializableExtra("data");
        // Runs before the null check, so a missing request hides the show/hide button.
        refreshShowHide();
        creationPresenter = new CreationPresenter(this);
        if (request != null) {
            tvTag.setText(request.tags);
            int w = DisplayUtil.getScreenWidth(this);
            // Sets the player to 16:9 at full screen width. Example: w=1080 gives 9720/16 = 607,
            // because integer division drops the .5.
            int h = w * 9 / 16;
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            // Uses movieUrl when it has text and falls back to videoPath when it is null or empty.
            videoView.setUp(TextUtils.isEmpty(request.movieUrl) ? request.videoPath : request.movieUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            tvName.setText(request.title);
            tvDate.setText(request.updateTime);
            DisplayUtil.loadImage(request.mainPic, videoView.thumbImageView);
            if (request.id != 0) {
                tvToEdit.setVisibility(View.GONE);
            } else {
                tvToEdit.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the player handles the back press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * The key "data" must match the one read in onCreate.
     */
    public static void startActivity(Context context, AddCreationRequest request) {
        Intent intent = new Intent(context, MyCreationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", request);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * display "1" gives the hide label, and any other value, including null, gives the make-public
     * label. It runs on start and again after a successful update.
     */
    private void refreshShowHide() {
        if (request != null) {
            if (request.display != null && request.display.equals("1")) {
                tvShowHide.setText("隐藏");
            } else {
                tvShowHide.setText("公开");
            }
        } else {
            tvShowHide.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.iv_share, R.id.tv_del, R.id.tv_export, R.id.tv_show_hide, R.id.tv_to_edit})
    public void onClick(View view) {
        // Without a request, every button is ignored.
        if (request == null) return;
        switch (view.getId()) {
            case R.id.tv_to_edit:
                //编辑视频信息
                EditVideoInfoActivity.startActivity(this, request);
                break;
            case R.id.iv_share:
                // The share link is built from the server id of the creation.
                String videoUrl = "http://www.videoshare.example/site//app/shape?id=" + request.id;
                ShareDialog shareDialog = new ShareDialog(this, videoUrl, request.title, request.mainPic, request.description);
                shareDialog.show();
                break;
            case R.id.tv_show_hide:
                //是否隐藏视频
                new AlertDialog.Builder(this).setMessage("是否" + tvShowHide.getText() + "该视频?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (request.display == null || request.display.equals("0")) {
                            request.display = "1";
                        } else {
                            request.display = "0";
                        }
                        creationPresenter.didUpdateCreationSucceed(request);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                break;
            case R.id.tv_del:
                new AlertDialog.Builder(this).setMessage("是否删除该视频?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        creationPresenter.didDelCreationSucceed(request.id);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                break;
            case R.id.tv_export:
                // Same export flow as the list screen: the dialog is hidden on both paths, and a
                // null response skips the DCIM copy.
                DownloadModel downloadModel = new DownloadModel(getApplicationContext());
                showProgressDialog("正在下载并导出视频...");
                downloadModel.download(TextUtils.isEmpty(request.movieUrl) ? request.videoPath : request.movieUrl).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DownloadModel.DownloadResponse>() {
                            @Override
                            public void accept(DownloadModel.DownloadResponse downloadResponse) throws Exception {
                                if (downloadResponse != null) {
                                    FileUtils.saveVideoToDCIM(getContext(), downloadResponse.path);
                                }
                                hideProgressDialog();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgressDialog();
                                ToastUtils.show("下载失败，请确认网络连接后重试。");
                            }
                        });
                break;
        }
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void render2CreationActivity() {

    }

    @Override
    public void renderCreationList(List<AddCreationRequest> creationBeans, boolean refresh) {

    }

    @Override
    public void renderSampleVideo(List<SampleVideo> sampleVideoList) {

    }

    @Override
    public void renderUploadProgress(double progress) {

    }

    @Override
    public void renderSucceedView(CreationRespone respone) {
        // The server's display value replaces the local one. The toast reads the label before
        // refreshShowHide changes it, so it names the action that just finished.
        if (respone != null) {
            request.display = String.valueOf(respone.getDisplay());
        }
        ToastUtils.show(tvShowHide.getText() + "成功");
        refreshShowHide();
    }

    @Override
    public void renderSucceedView() {
        // The refresh event lets list screens reload without this item before this screen closes.
        EventBusCenter.getInstance().post(new RefreshEvent(RefreshEvent.EVENT_REFRESH_CREATION));
        ToastUtils.show("删除成功");
        finish();
    }

    @Override
    public void showUploadFailTips() {

    }
}
