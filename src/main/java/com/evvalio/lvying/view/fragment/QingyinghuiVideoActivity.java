/*
 * Shows one QijingData item passed in the launching intent: a preview video at the top, labelled
 * profile fields and a scrollable experience text. startActivity puts the item in the intent as a
 * Parcelable, and onCreate reads it back, rendering only when it is present. Clicks open the
 * commodity link in a web view, share the item through ShareDialog, go back, or toast the
 * achievements. Orientation changes resize the player between full screen and a fixed-height band,
 * and pausing releases every player.
 */
package com.evvalio.lvying.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.Utils;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.widget.ShareDialog;

public class QingyinghuiVideoActivity extends BaseActivity {
    public static final String QIJING_DATA = "qijing_data";
    @BindView(R.id.video)
    MyJZVideoPlayerStandard videoView;
    @BindView(R.id.act_tmp_more)
    TextView btnMore;
    /**
     * Filled by renderQijing; while it is empty, the more button shows a toast instead of opening
     * a page.
     */
    private String commodityLink;
    @BindView(R.id.parent)
    View parent;
    @BindView(R.id.tv_chineseName)
    TextView tv_chineseName;
    @BindView(R.id.tv_keyAchievements)
    TextView tv_keyAchievements;
    @BindView(R.id.tv_nationality)
    TextView tv_nationality;
    @BindView(R.id.tv_graduateSchool)
    TextView tv_graduateSchool;
    @BindView(R.id.tv_birthday)
    TextView tv_birthday;
    @BindView(R.id.tv_characterExperience)
    TextView tv_characterExperience;


    /**
     * True while the last configuration change reported landscape.
     */
    private boolean isFullScreen = false;
    TemplatePresenter presenter;
    QijingData qijingData;

    public static void startActivity(Activity activity, QijingData data) {
        Intent intent = new Intent(activity, QingyinghuiVideoActivity.class);
        intent.putExtra(QIJING_DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qingyinghui_video);
        ButterKnife.bind(this);
        videoView.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A missing extra leaves qijingData null, so the views stay empty.
        qijingData = getIntent().getParcelableExtra(QIJING_DATA);
        if (qijingData != null)
            renderQijing();
    }

    /**
     * The player is set up only when a preview video address exists, and the Wi-Fi check result is
     * passed to startVideo. The text fields are filled whether or not a video exists.
     */
    public void renderQijing() {
        if (qijingData == null) return;
        if (!TextUtils.isEmpty(qijingData.getPreviemVideo())) {
            videoView.setUp(qijingData.getPreviemVideo(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            videoView.startVideo(Utils.isWifi(getApplicationContext()));
            MyJZVideoPlayerStandard.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        }

        tv_chineseName.setText("\u4e2d\u6587\u540d:" + qijingData.getChineseName());
        tv_keyAchievements.setText("\u4e3b\u8981\u6210\u5c31\uff1a" + qijingData.getKeyAchievements());
        tv_nationality.setText("\u56fd\u7c4d\uff1a" + qijingData.getNationality());
        tv_graduateSchool.setText("\u6bd5\u4e1a\u9662\u6821\uff1a" + qijingData.getGraduateSchool());
        // Only the text before the first space is kept, so a date followed by a time shows just
        // the date, and a null birthday shows nothing after the label.
        tv_birthday.setText("\u51fa\u751f\u65e5\u671f\uff1a" + (qijingData.getBirthday() == null ? "" : qijingData.getBirthday().split(" ")[0]));
        tv_characterExperience.setText(qijingData.getCharacterExperience());
        // Lets long experience text scroll inside its TextView.
        tv_characterExperience.setMovementMethod(ScrollingMovementMethod.getInstance());

        commodityLink = qijingData.getCommodityLink();

    }

    @OnClick({R.id.iv_back, R.id.iv_share, R.id.act_tmp_more, R.id.tv_keyAchievements})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_tmp_more:
                if (StringUtils.isEmpty(commodityLink)) {
                    ToastUtils.show("\u6ca1\u6709\u66f4\u591a\u4fe1\u606f");
                    return;
                }
                ContentWebViewActivity.startActivity(this, commodityLink, "");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                String title = "";
                String content = "";
                String imaPic = "";
                String shareType = "";
                long id = 0;
                // With no data a toast appears, but the dialog below still opens with an empty
                // type and title and an id of 0.
                if (qijingData != null) {
                    shareType = "personally";
                    content = qijingData.getPreviemVideo();
                    imaPic = qijingData.getMainPic();
                    id = qijingData.getId();
                    title = "\u5206\u4eab:" + qijingData.getName();

                } else ToastUtils.show("\u6ca1\u6709\u6570\u636e");
                // The share link carries the share type and the item id as query parameters.
                String shareUrl = "http://www.share.example/share//app/slqjShare?type=" + shareType + "&id=" + id;
                ShareDialog dialog = new ShareDialog(this, shareUrl, title, imaPic, "\"\u65c5\u5f71\"\u5e26\u4f60\u4f53\u9a8c\u83c1\u82f1\u6c47\u89c6\u9891");
                dialog.show();
                break;
            case R.id.tv_keyAchievements:
                if (qijingData != null) ToastUtils.show(qijingData.getKeyAchievements());
                break;
        }
    }

    /**
     * In landscape the player fills the parent. Otherwise it gets a 210dp band, converted to
     * pixels by dip2px and centred in the parent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.isFullScreen) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 210));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
        }
    }


    @Override
    public void onBackPressed() {
        // When the player handles back itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player on pause stops playback once the screen is no longer in front.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void competedView() {
        // Closes the progress dialog when a request finishes.
        hideProgressDialog();
    }

    @Override
    public boolean canBack() {
        return false;
    }
}
