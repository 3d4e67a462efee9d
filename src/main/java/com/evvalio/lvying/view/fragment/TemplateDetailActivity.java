/*
 * Shows one item's preview video, cover, title and details, and offers buy, edit, share and
 * more-info actions. It takes its data from whichever intent extra was passed, which onCreate
 * checks in a fixed order: qijing data, a creation request, a scan code, a template, then a
 * template id. The first two are rendered directly with no presenter. The scan-code and id paths
 * hand loading to TemplatePresenter, and renderTemplateInfo, a TemplateView callback, puts
 * template data on screen. The buy and share clicks branch on the same fields (qijingData,
 * addCreationRequest, template, scanCode) that onCreate filled, and playback is released whenever
 * the screen pauses.
 */
package com.evvalio.lvying.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.Utils;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.EditVideoInfoActivity;
import com.evvalio.lvying.view.PayActivity;
import com.evvalio.lvying.view.TemplateView;
import com.evvalio.lvying.widget.ShareDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

/**
 * Implements TemplateView so the presenter can drive this screen; the list, city, ad and progress
 * callbacks are left empty here because this screen only renders a single item.
 */
public class TemplateDetailActivity extends BaseActivity implements TemplateView {

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_PLAY = 2;
    public static final int STATE_START = 3;
    /**
     * Intent extra keys. Each startActivity overload below puts exactly one of them, and onCreate
     * reads them in priority order.
     */
    public static final String TEMPLATE_ID = "template_id";
    public static final String TEMPLATE_DATA = "template_data";
    public static final String QIJING_DATA = "qijing_data";
    public static final String SCAN_CODE = "SCAN_CODE";
    public static final String ADDCREATIONREQUEST_DATA = "addcreationrequest_data";
    /**
     * Filled only on the scan-code path; when non-empty it turns the buy label into the edit label
     * and routes the buy click to a scan order.
     */
    String scanCode;
    @BindView(R.id.video)
    MyJZVideoPlayerStandard videoView;
    @BindView(R.id.tv_performer)
    TextView tvPerformer;
    @BindView(R.id.tv_make)
    TextView tvMake;
    @BindView(R.id.tv_to_star)
    TextView tvToStar;
    @BindView(R.id.video_details)
    TextView videoDetails;
    @BindView(R.id.video_label)
    TextView videoLabel;
    private boolean isSeeking = false;
    private int currentState;
    private VideoInfo videoInfo;
    @BindView(R.id.parent)
    View parent;
    @BindView(R.id.tv_buy)
    TextView tvBuy;
    @BindView(R.id.act_tmp_more)
    TextView btnMore;
    @BindView(R.id.cover_image)
    SimpleDraweeView coverImage;
    @BindView(R.id.iv_share)
    ImageView share;

    /**
     * Created only when neither qijing data nor a creation request was passed, since those two
     * paths return before this point.
     */
    TemplatePresenter presenter;
    /**
     * Set by renderTemplateInfo; while it is null, the buy click stops before any template logic.
     */
    Template template;
    QijingData qijingData;
    @BindView(R.id.tv_director)
    TextView tvDirector;

    /**
     * onCreate treats an id of 0 as no id, so an id of 0 is never loaded.
     */
    public static void startActivity(Activity context, long templateId) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(TEMPLATE_ID, templateId);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, Template template) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(TEMPLATE_DATA, template);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, QijingData qijingData){
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(QIJING_DATA,qijingData);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, AddCreationRequest addCreationRequest){
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(ADDCREATIONREQUEST_DATA,addCreationRequest);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context,String scanCode){
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(SCAN_CODE,scanCode);
        context.startActivity(intent);
    }

    /**
     * Filled from qijing data or from a template; the more button opens it in a web page, or shows
     * a toast when it is empty.
     */
    private String commodityLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);
        ButterKnife.bind(this);
        videoView.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The four credit rows start hidden and are shown only on the creation-request path.
        tvDirector.setVisibility(View.GONE);
        tvToStar.setVisibility(View.GONE);
        tvPerformer.setVisibility(View.GONE);
        tvMake.setVisibility(View.GONE);

        // The whole extras parsing sits in one try: any exception is logged with the class name,
        // and the remaining setup is skipped.
        try {
            // Qijing data takes precedence over every other extra and returns early, so presenter
            // stays null on this path.
            qijingData = getIntent().getParcelableExtra(QIJING_DATA);
            if (qijingData != null){
                renderQijing();
                return;
            }

            // The creation-request path shows all credit rows, relabels the buy button so that it
            // closes the screen, and hides the more button.
            if (getIntent().getSerializableExtra(ADDCREATIONREQUEST_DATA)!= null){
                addCreationRequest = (AddCreationRequest) getIntent().getSerializableExtra(ADDCREATIONREQUEST_DATA);

                tvDirector.setVisibility(View.VISIBLE);
                tvToStar.setVisibility(View.VISIBLE);
                tvPerformer.setVisibility(View.VISIBLE);
                tvMake.setVisibility(View.VISIBLE);

                videoLabel.setText(addCreationRequest.title);
                tvDirector.setText("导演："+addCreationRequest.director);

                tvToStar.setText("主演："+addCreationRequest.mainStar);
                tvPerformer.setText("演员："+addCreationRequest.playactor);
                tvMake.setText("制作："+addCreationRequest.tags);

                videoDetails.setText(addCreationRequest.description);

                tvBuy.setText("返回");
                DisplayUtil.loadImage(addCreationRequest.mainPic,videoView.thumbImageView);
                if (!TextUtils.isEmpty(addCreationRequest.movieUrl)) {
                    videoView.setUp(addCreationRequest.movieUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL,"");
                    // The result of the Wi-Fi check is passed straight into startVideo.
                    videoView.startVideo(Utils.isWifi(getContext()));
                }

                btnMore.setVisibility(View.GONE);

                return;
            }

            presenter = new TemplatePresenter(this);
            scanCode = getIntent().getStringExtra(SCAN_CODE);
            // A scan code loads its template through the presenter behind a progress dialog, which
            // renderTemplateInfo or competedView later hides.
            if(!TextUtils.isEmpty(scanCode)){
                showProgressDialog();
                presenter.didGetScanTemplate(scanCode);
                return;
            }
            // A passed Template is rendered at once with sharing hidden; there is no return, so an
            // id extra, if also present, is loaded afterwards.
            Template temp = getIntent().getParcelableExtra(TEMPLATE_DATA);
            if (temp != null) {
                share.setVisibility(View.GONE);
                renderTemplateInfo(temp);
            }
            // The default of 0 is the missing-id case checked next.
            long tempId = getIntent().getLongExtra(TEMPLATE_ID, 0);
            if (tempId != 0) {
                presenter.didLoadTemplateInfoSucceed(tempId);
            }
        } catch (Exception e) {
            Log.e("异常-->", getClass().getName() + "");
        }
    }

    /**
     * Set only on the creation-request path; onClick checks it to choose closing and sharing
     * behaviour.
     */
    AddCreationRequest addCreationRequest;

    @Override
    public void addCityDatas(List<CityBean> cityBeen) {

    }

    /**
     * Hides the buy button, uses the main picture as both player thumbnail and cover, starts the
     * preview only when its URL is non-empty, and makes the details text scroll.
     */
    public void renderQijing() {
        if (qijingData == null)return;
        tvBuy.setVisibility(View.GONE);

        DisplayUtil.loadImage(qijingData.getMainPic(), videoView.thumbImageView);
        if (!TextUtils.isEmpty(qijingData.getPreviemVideo())) {
            videoView.setUp(qijingData.getPreviemVideo(), JZVideoPlayer.SCREEN_WINDOW_NORMAL,"");
            videoView.startVideo(Utils.isWifi(getContext()));
            // A static setter, so the display type is set at class level rather than on this
            // player instance alone.
            MyJZVideoPlayerStandard.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);

        }

        try{
            DisplayUtil.loadImg(coverImage,qijingData.getMainPic());
        }catch (Exception e){

        }

        videoLabel.setText(qijingData.getName());
        videoDetails.setMovementMethod(ScrollingMovementMethod.getInstance());
        videoDetails.setText(qijingData.getDetails());
        // Kept so that the more button can open this link.
        commodityLink = qijingData.getCommodityLink();
        btnMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderAdList(List<AdInfo> bBanners) {

    }

    @Override
    public void renderCity(String city) {

    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isLoadMore) {

    }

    @Override
    public void renderTemplateCate(List<TemplateCategory> templateCategories) {

    }

    /**
     * Holds a duration and a current position, with current defaulting to 0 and isPlaying to
     * false.
     */
    public static class VideoInfo {

        public long duration;
        public long current = 0;
        public boolean isPlaying = false;

        public VideoInfo(long duration, long current) {
            this.duration = duration;
            this.current = current;
        }

    }

    /**
     * A single handler for the four bound views, dispatched on the view id.
     */
    @OnClick({R.id.iv_share, R.id.tv_buy,R.id.iv_back,R.id.act_tmp_more})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_tmp_more:
                if(StringUtils.isEmpty(commodityLink)){
                    ToastUtils.show("没有更多信息");
                    return;
                }
                ContentWebViewActivity.startActivity(this,commodityLink,"");
                break;
            // The buy click closes the screen for qijing or creation-request content, does nothing
            // without a template, and otherwise picks the scan-order, free, edit or pay route.
            case R.id.tv_buy:
                if(qijingData != null){
                    finish();
                }
                if(addCreationRequest != null){
                    finish();
                }
                if(template == null){
                    return;
                }

                // The scan-code route is checked before the free and paid checks, matching the
                // edit label that renderTemplateInfo shows for scanned templates.
                if(!TextUtils.isEmpty(scanCode)){
                    presenter.didGetScanOrder(scanCode);
                    return;
                }

                // freeBuy == 1 claims the template at no cost. A bought one (with orderNo) is edited
                // at once; any other opens the payment screen.
                if (template.freeBuy == 1) {
                    presenter.didGetFreeTemplateSucceed(template.id);
                } else if (!TextUtils.isEmpty(template.orderNo)) {
                    // Already bought (the label says "edit"): make a draft without paying again.
                    go2EditTemplate(presenter.addInitVideoCreateion(template).localId);
                } else {
                    PayActivity.startActivity(this, template);
                }
                break;
            // Share data comes from qijing data first, then from the template, then from the
            // creation request; the first two build a link from a type and an id, while the
            // creation request uses its own page and description and returns.
            case R.id.iv_share:
                String shareType = "";
                long shareId = 0;
                String shareTitle;
                String shareImageUrl;
                String musicUrl;
                if(qijingData != null){
                    shareTitle = "分享:"+qijingData.getName();
                    musicUrl = qijingData.getPreviemVideo();
                    shareImageUrl = qijingData.getMainPic();
                    shareId = qijingData.getId();
                    com.tencent.mm.opensdk.utils.Log.e("分享","1");
                    shareType = "personally";

                }else if(template != null){
                    shareTitle = "分享:"+template.name;
                    musicUrl = template.audioUrl;
                    shareImageUrl = template.mainPic;
                    shareId = template.id;
                    com.tencent.mm.opensdk.utils.Log.e("分享","2");
                    shareType = "temp";
                } else if(addCreationRequest != null){
                    // The link carries the creation request's id as a query parameter.
                    String webpage = "http://www.share-host.example/share//app/shape"+"?id="+addCreationRequest.id;

                    new ShareDialog((BaseActivity) getContext(), webpage, addCreationRequest.title, addCreationRequest.mainPic, addCreationRequest.description).show();
                    com.tencent.mm.opensdk.utils.Log.e("分享","3");
                    return ;
                }else{
                    // With no data, a toast is shown and the title and image become empty; the
                    // type stays empty and the id stays 0.
                    ToastUtils.show("没有数据");
                    shareTitle = shareImageUrl = "";
                }
                com.tencent.mm.opensdk.utils.Log.e("分享","4");
                String shareUrl = "http://www.share-host.example/share//app/slqjShare?type="+shareType+"&id="+shareId;
                new ShareDialog(this, shareUrl, shareTitle, shareImageUrl, "\"旅影\"带你体验美景视频").show();
                break;
            case R.id.iv_back:
                finish();
                break;

        }
    }

    /**
     * In full screen, the player fills the parent and the buy button is hidden. Otherwise the
     * player is 210dp tall and centered, and the button shows again, unless qijing content is shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Full screen is derived from landscape orientation alone.
        isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isFullScreen) {
            //横屏全屏时
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // In landscape the player is stretched to all four parent edges.
            videoView.setLayoutParams(lp);

            tvBuy.setVisibility(View.GONE);


        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(this, 210));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);//居中

            videoView.setLayoutParams(lp);

            // Qijing content keeps the buy button hidden in portrait as well, matching
            // renderQijing.
            tvBuy.setVisibility(qijingData == null ? View.VISIBLE : View.GONE);
        }

    }

    private boolean isFullScreen = false;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void renderTemplateInfo(Template template) {
        // Only the first call sets up and starts the player. A later call, such as the id load
        // after a passed template, refreshes the text and price but leaves the current playback
        // alone.
        boolean needResetUri = this.template == null;
        this.template = template;

        // The main picture feeds both the cover image and, further down, the player thumbnail.
        DisplayUtil.loadImg(coverImage, template.mainPic);
        videoLabel.setText(template.name);
        // Template details are hidden; only qijing and creation-request content show the details
        // text.
        videoDetails.setVisibility(View.GONE);
        commodityLink = template.commodityLink;
        btnMore.setVisibility(View.VISIBLE);

        hideProgressDialog();
        // The edit label is used for scanned, free or already-ordered templates, and a price label
        // is used otherwise.
        if(!TextUtils.isEmpty(scanCode)){
            tvBuy.setText(getString(R.string.edit_now));
        }else if (template.freeBuy != 1) {
            if (!TextUtils.isEmpty(template.orderNo)) {
                tvBuy.setText(getString(R.string.edit_now));
            } else {
                // Prices are in cents, and activePrice wins when it is non-zero. For example,
                // activePrice 0 and marketPrice 1990 give 19.90 for the buy_price format, while
                // activePrice 990 gives 9.90.
                int priceCents = template.activePrice != 0 ? template.activePrice : template.marketPrice;
                float price = priceCents / 100.0f;
                tvBuy.setText(getString(R.string.buy_price, price));
            }
        } else {
            tvBuy.setText(getString(R.string.edit_now));
        }
        DisplayUtil.loadImage(template.mainPic, videoView.thumbImageView);
        // The preview is set up only when its URL is non-empty and this is the first template
        // rendered.
        if (!TextUtils.isEmpty(template.previewVideo) && needResetUri) {
            videoView.setUp(template.previewVideo, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            videoView.startVideo(Utils.isWifi(getContext()));
            MyJZVideoPlayerStandard.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        }
    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isLoadMore, Map<String, Object> values) {

    }

    @Override
    public void renderUpdateVideoProgress(long pro) {

    }

    @Override
    public void competedView() {
        // Closes the progress dialog opened for a scan-code load.
        hideProgressDialog();
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void go2EditTemplate(long tempId) {
        EditVideoInfoActivity.startActivity(this, tempId);
    }

    @Override
    public void go2EditTemplate(AddCreationRequest addCreationRequest) {
        EditVideoInfoActivity.startActivity(this,addCreationRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            if (JZVideoPlayer.backPress()) {
                return;
            }
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception e) {

        }
    }
}
