/*
 * Lets the user place subtitle boxes over a video preview, give each one a time span by dragging
 * the borders of a thumbnail strip, and save them back into the clip as JSON. onCreate sizes the
 * player, rebuilds saved boxes through init(), and once the player is prepared genVideoSample
 * fills the strip and sets durationMs. sampleTexts is kept in step with the layout's children from
 * index 1 on, so child i pairs with entry i-1; onSelected, remove and sure() all rely on that
 * pairing. sure() copies each box's state into its entry, serializes the list into the SampleVideo
 * and posts it on the event bus.
 */
package com.evvalio.lvying.view;

import VideoHandle.EpText;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.SampleText;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.JsonStrUtils;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.MediaController;
import com.evvalio.lvying.widget.EditTextVIew;
import com.evvalio.lvying.widget.TextEditLayout;
import com.evvalio.lvying.widget.ThumbnailView;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class SubTItleEditActivity extends BaseActivity{

    /**
     * Packs the clip under the "data" extra, which onCreate reads back with getParcelableExtra.
     */
    public static void startActivity(Context context, SampleVideo sampleVideo){
        Intent intent = new Intent(context,SubTItleEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", sampleVideo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @BindView(R.id.text_edit_layout)
    TextEditLayout editLayout;
    @BindView(R.id.video)
    PLVideoView videoView;
    @BindView(R.id.media)
    MediaController mediaController;
    @BindView(R.id.et_zhimu)
    EditText etZhimu;
    @BindView(R.id.ll_thumbnail)
    LinearLayout llThumbnail;
    @BindView(R.id.thumbnailView)
    ThumbnailView thumbnailView;

    SampleVideo sampleVideo;

    /**
     * One entry per subtitle box, in the same order as the layout's children after the first.
     */
    LinkedList<SampleText> sampleTexts = new LinkedList<>();
    /**
     * Clip length in milliseconds, read from the player on the io thread in genVideoSample; it
     * stays 0 until that job runs.
     */
    long durationMs;
    int startPos = 0; // 开始，0
    int endPos = 1; // 结束，1
    /**
     * Index into sampleTexts of the selected subtitle; remove() shifts it or sets it to -1 so it
     * keeps pointing at the same entry.
     */
    int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_title);
        ButterKnife.bind(this);

        setToolbarImage(R.mipmap.video_title);
        setToolbarBg(R.color.black);

        toolbar.setNavigationIcon(R.mipmap.iv_back_white);

        mediaController.setHideScaleBtn(true);
        mediaController.setNeverHide(true);
        mediaController.setProgressTimeoutHide(0);

        videoView.setMediaController(mediaController);
        int w = DisplayUtil.getScreenWidth(this);
        // 16:9 height with integer division, e.g. 1080 px wide gives 607 px.
        int h = w * 9 / 16;
        videoView.getLayoutParams().width = w;
        videoView.getLayoutParams().height = h;
        videoView.requestLayout();

        // Read after the views are set up but before init(), which parses this clip's stored
        // subtitles.
        sampleVideo = getIntent().getParcelableExtra("data");

        init();


        if(sampleVideo != null){
            if(sampleVideo.isResplace){
                videoView.setVideoPath(sampleVideo.replacePath);
            }else {
                videoView.setVideoPath(sampleVideo.path);
            }
        }

        // 预览
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            // Thumbnails wait for preparation because genVideoSample takes the duration from
            // videoView.
            @Override
            public void onPrepared(int preparedTime) {
                // 生成缩略图
                genVideoSample();
            }
        });

        // 文本被选择了
        editLayout.setListner(new TextEditLayout.OnSelectedTextListner() {
            @Override
            public void onSelected(int index, View view) {
                // Layout index 1 is the first subtitle box, so it maps to sampleTexts index 0.
                selectedPos = index -1;
                SampleText sampleText = sampleTexts.get(selectedPos);
                // startTime is in seconds; times 1000 gives ms, and dividing by durationMs gives
                // the border ratio, e.g. 2 s in a 10 000 ms clip gives 0.2.
                thumbnailView.setLeftRatio(sampleText.startTime * 1000 / durationMs);
                thumbnailView.setRightRatio(sampleText.endTIme * 1000 / durationMs);
                thumbnailView.setVisibility(View.VISIBLE);
                editLayout.setChildSelectByIndex(index);
            }


            @Override
            public void onUnSelected() {
                // With nothing selected the strip borders cover the whole clip again.
                thumbnailView.setLeftRatio(0);
                thumbnailView.setRightRatio(1);
                editLayout.setChildSelectByIndex(-1);
            }
        });
        // 拖动缩略图边框后更新当前字幕的起止时间
        thumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float leftRatio, float rightRatio) {

            }

            // The time span is written back only when a drag's scroll state changes, not on every
            // border move.
            @Override
            public void onScrollStateChange() {
                // Nothing is selected on an empty list or once the selected subtitle is deleted
                // (selectedPos -1). Otherwise selectedPos is the last selected subtitle.
                if(selectedPos >= 0 && selectedPos < sampleTexts.size()) {
                    SampleText sampleText = sampleTexts.get(selectedPos);
                    updateSampleFromThumbnailView(sampleText);
                }
            }
        });

        // 播放结束
        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // After playback ends every box is shown again and the strip is reset to the full
                // clip.
                editLayout.setAllChildVisible(true);
                thumbnailView.setLeftRatio(0);
                thumbnailView.setRightRatio(1);
            }
        });

        // 开始暂停
        mediaController.setmStartPauseListener(new MediaController.OnStartPauseListener() {
            @Override
            public void onStart() {
                // Starting playback clears the box selection.
                editLayout.setChildSelectByIndex(-1);
            }

            @Override
            public void onPause() {
                editLayout.setAllChildVisible(true);
                thumbnailView.setLeftRatio(0);
                thumbnailView.setRightRatio(1);
            }
        });

        // 视频进行中
        mediaController.setOnVideoDurationListener(new MediaController.OnVideoDurationListener() {
            @Override
            public void onVideoDurationCallback(long current, long duration) {
                // Both values are converted from milliseconds to seconds before they reach the
                // layout.
                editLayout.setShowChildByDuration(current / 1000f,duration / 1000f);
            }
        });
    }

    /**
     * Each border's pixel offset as a share of the strip width is scaled by durationMs, then
     * divided by 1000 to store seconds.
     */
    private void updateSampleFromThumbnailView(SampleText sampleText){
        sampleText.startTime = durationMs * (thumbnailView.getLeftInterval() / thumbnailView.getWidth()) / 1000f;
        sampleText.endTIme = durationMs * (thumbnailView.getRightInterval() / thumbnailView.getWidth()) / 1000f;
    }

    private void init(){
        // Without a clip, or with a null or empty list, no boxes are added and sampleTexts stays
        // untouched.
        if(sampleVideo == null){
            return;
        }
        // Parses the subtitles saved with the clip; the boxes are rebuilt in list order so the
        // child and entry indexes line up.
        List<SampleText> list = JsonStrUtils.Json2sample(sampleVideo.sampleTextStr);
        if(list == null || list.isEmpty()){
            return;
        }
        sampleTexts.clear();
        sampleTexts.addAll(list);

        for (SampleText sampleText: list) {
            addOneText(sampleText);
        }
    }


    /**
     * Reads 15 evenly spaced frames on an io thread and appends each one on the main thread as an
     * ImageView one fifteenth of the screen wide, so the strip spans the screen width. On
     * completion it sets the strip's minimum border gap.
     */
    private void genVideoSample(){
        if(sampleVideo == null){
           return;
        }
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    retr.setDataSource(SubTItleEditActivity.this, Uri.parse(sampleVideo.isResplace?sampleVideo.replacePath:sampleVideo.path));
                    // The duration comes from the prepared player, not from the retriever.
                    durationMs = SubTItleEditActivity.this.videoView.getDuration();
                    LogUtils2.e("durationMs = "+ durationMs);
                    long count = 15;
                    // Spacing between sampled frames, e.g. 15 000 ms gives 1000 ms, so frames are
                    // taken at 0 s to 14 s; getFrameAtTime takes microseconds, hence the * 1000
                    // below.
                    long interval = durationMs / count;
                    for(int i = 0; i < count; i++){
                        Bitmap bp = retr.getFrameAtTime(i *interval * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        emitter.onNext(bp);
                    }
                } finally {
                    // The retriever is released even if a frame read throws; in that case
                    // onComplete is skipped because the exception goes to onError.
                    retr.release();
                }
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                ImageView imageView = new ImageView(SubTItleEditActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(SubTItleEditActivity.this) /15, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setBackgroundColor(Color.parseColor("#666666"));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                llThumbnail.addView(imageView);
            }
        }, new Consumer<Throwable>() {
            // An error ends the stream with no action: the strip keeps the frames that arrived and
            // setMinInterval is not called.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Pixels that stand for one second of video, e.g. 1000 / 10 000 ms * 1080 px gives
                // 108 px.
                int min = (int) (1000f / durationMs * DisplayUtil.getScreenWidth(SubTItleEditActivity.this));
                thumbnailView.setMinInterval(min);
            }
        });
    }


    @OnClick({R.id.tv_add, R.id.btn_sure})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_add:   // 添加字幕
                // Adds a box with the typed text, then clears the input.
                addOneText();
                etZhimu.setText("");
                break;
            case R.id.btn_sure:
                sure();
                break;
        }
    }

    /**
     * Rebuilds a saved box at its stored position, size and text size; the tag links the view to
     * its SampleText so deletion can find the entry.
     */
    private void  addOneText(SampleText sampleText){
        // 添加文本框
        EditTextVIew editTextVIew = new EditTextVIew(this);
        editTextVIew.setListener(new EditTextVIew.OnClickEditTextListener() {
            @Override
            public void onClickDel(View childAt) {
                editLayout.removeView(childAt);
                // 从集合中移除
                SampleText text =  (SampleText) childAt.getTag();
                remove(text);
            }
        });
        editTextVIew.setText(sampleText.content);
        TextEditLayout.LayoutParams params = new TextEditLayout.LayoutParams(TextEditLayout.LayoutParams.WRAP_CONTENT, TextEditLayout.LayoutParams.WRAP_CONTENT);
        // x/y hold the text position (getParentX/getParentY), so the box starts 25dp left of and
        // 20dp above it.
        params.left = sampleText.x - DisplayUtil.dip2px(this, 25);
        params.top = sampleText.y - DisplayUtil.dip2px(this, 20);
        // Width and height are the ones sure() stored from the laid-out box.
        params.width = sampleText.width;
        params.height = sampleText.height;
        editTextVIew.setLayoutParams(params);
        editTextVIew.setTextSize(sampleText.size);
        editTextVIew.setTag(sampleText);
        editLayout.addView(editTextVIew);
    }

    // 根据id移除
    private void remove(SampleText sampleText){
        int pos = -1;
        for(int i= 0; i < sampleTexts.size(); i++ ) {
           String id =  sampleTexts.get(i).id;
           if(sampleText.id.equals(id) ){
               pos = i;
               break;
           }
        }
        if(pos >= 0){
            sampleTexts.remove(pos);
            // The selection follows its subtitle: later ones move up one place.
            if(pos < selectedPos){
                selectedPos--;
            }else if(pos == selectedPos){
                selectedPos = -1;
            }
        }

    }



    /**
     * Creates a new box from the input text and makes it the only selected child. Its SampleText
     * is built in a posted Runnable, after the view has been added, so it can read the box's
     * position and text size.
     */
    private void addOneText(){
        // 添加文本框
        EditTextVIew editTextVIew = new EditTextVIew(this);
        editTextVIew.setListener(new EditTextVIew.OnClickEditTextListener() {
            @Override
            public void onClickDel(View childAt) {
                editLayout.removeView(childAt);
                // 从集合中移除
                SampleText text =  (SampleText) childAt.getTag();
                remove(text);
            }
        });
        editTextVIew.setText(etZhimu.getText().toString());
        thumbnailView.setLeftRatio(0);
        thumbnailView.setRightRatio(1);
        // Starts at 1 so the layout's first child is left untouched.
        for(int i= 1; i< editLayout.getChildCount(); i++){
            View view = editLayout.getChildAt(i);
            view.setSelected(false);
        }
        editTextVIew.setSelected(true);
        editLayout.addView(editTextVIew);
        editLayout.post(new Runnable() {
            @Override
            public void run() {
                SampleText sampleText =  new SampleText();
                sampleText.color = EpText.Color.White.getColor();
                sampleText.content = editTextVIew.getText();
                sampleText.startTime = 0f;
                // The default span is the whole clip shown (the replacement when there is one), with
                // the duration converted from milliseconds to seconds; without a clip it is empty.
                sampleText.endTIme = sampleVideo == null ? 0f : (sampleVideo.isResplace ? sampleVideo.replaceDuration : sampleVideo.duration)/1000f;
                sampleText.size = (int) editTextVIew.getTextSize();
                sampleText.x = editTextVIew.getParentX();
                sampleText.y = editTextVIew.getParentY();
                editTextVIew.setTag(sampleText);
                // Appended last, matching the box just added as the last child.
                sampleTexts.add(sampleText);
            }
        });
    }

    /**
     * Copies each box's current position, text size, text and measured size into the entry at
     * child index - 1, then stores the whole list as JSON on the clip.
     */
    private void sure(){
        // 保存所有编辑框的输入和坐标
        for(int i= 1; i< editLayout.getChildCount(); i++){
            // Every child after the first is assumed to be an EditTextVIew.
            EditTextVIew editTextVIew = (EditTextVIew) editLayout.getChildAt(i);
            int pos = i-1;
            // Skips a box whose entry is not in the list yet, such as one whose posted Runnable
            // has not run.
            if(pos < sampleTexts.size()) {
                SampleText sampleText = sampleTexts.get(pos);
                sampleText.x = editTextVIew.getParentX();
                sampleText.y = editTextVIew.getParentY();
                sampleText.size = (int) editTextVIew.getTextSize();
                sampleText.content = editTextVIew.getText();
                sampleText.width = editTextVIew.getWidth();
                sampleText.height = editTextVIew.getHeight();
            }
        }
        if(sampleVideo != null){
            sampleVideo.sampleTextStr = JsonStrUtils.sample2Json(sampleTexts);
        }

        // Receivers get this same SampleVideo with sampleTextStr rewritten; without a clip nothing
        // is posted.
        EventBusCenter.getInstance().post(sampleVideo);
        // Finishing closes the editor; the saved subtitles reach other screens only through the
        // posted SampleVideo.
        finish();
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
