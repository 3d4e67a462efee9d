/*
 * Edits one local draft of a video, made of ordered clips, and turns it into a single uploaded
 * video. The draft and its clips load by the localId extra through CreationPresenter. Selecting a
 * clip shows its cover and its subtitles in the 16:9 preview. Every edit returns as a SampleVideo
 * on the event bus, is stored through the presenter, reloads the clips and clears outPath. compose
 * joins the clips with EpEditor, mixes in the draft's music if the file exists, and sets outPath.
 * upload requires outPath and reports progress through the CreationView callbacks. Labels are
 * picked or created through LabelPresenter and saved on the draft.
 */
package com.evvalio.lvying.view;

import VideoHandle.EpEditor;
import VideoHandle.EpText;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.SampleText;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.bean.TagBean;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.CityPresenter;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.presenter.LabelPresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.JsonStrUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.adapter.VideoSampleHolder;
import com.evvalio.lvying.widget.AddSelectedWindow;
import com.evvalio.lvying.widget.EditTextVIew;
import com.evvalio.lvying.widget.ProgressButton;
import com.evvalio.lvying.widget.TextEditLayout;
import com.evvalio.lvying.widget.UploadSucceedDialog;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频制作：展示草稿的片段，替换片段、编辑字幕和片头信息，合成后上传。
 * 合成顺序为片段的 position，替换过的片段用 replacePath；字幕坐标按 16:9 预览的像素保存，合成时按输出宽度缩放。
 */
public class VideoCreationActivity extends BaseActivity implements CreationView {

    /**
     * Size of the composed video, in the same 16:9 ratio as the preview. OUT_WIDTH also scales
     * subtitle positions from screen pixels.
     */
    public static final int OUT_WIDTH = 960, OUT_HEIGHT = 540;

    public static void startActivity(Context context, long localId) {
        Intent intent = new Intent(context, VideoCreationActivity.class);
        intent.putExtra("localId", localId);
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @BindView(R.id.iv_preview)
    SimpleDraweeView ivPreview;
    @BindView(R.id.text_edit_layout)
    TextEditLayout textLayout;
    @BindView(R.id.rv_samples)
    RecyclerView rvSamples;
    @BindView(R.id.cb_origin_voice)
    CheckBox cbOriginVoice;
    @BindView(R.id.et_desc)
    EditText etDesc;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.cb_share)
    CheckBox cbShare;
    @BindView(R.id.btn_upload)
    ProgressButton btnUpload;

    long localId;
    CreationPresenter presenter;
    LabelPresenter labelPresenter;
    AddCreationRequest creation;
    List<SampleVideo> samples = new ArrayList<>();
    /**
     * Index into samples of the highlighted clip. It can point past the end after a reload, and
     * loadSamples clamps it.
     */
    int selected;
    RecyclerArrayAdapter<SampleVideo> adapter;
    AddSelectedWindow addWindow;
    /** 合成后的文件，片段或字幕改动后置空，需要重新合成 */
    String outPath;
    /**
     * isUploading blocks a second upload while one is running. isUploaded blocks uploading the
     * same work again.
     */
    boolean isUploading, isUploaded;
    /**
     * Labels chosen for the draft. applyLabels keeps them in step with the draft's tags and
     * tag_ids.
     */
    List<TagBean> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creation);
        ButterKnife.bind(this);
        presenter = new CreationPresenter(this);
        labelPresenter = new LabelPresenter(this);
        localId = getIntent().getLongExtra("localId", 0);
        // A missing draft leaves nothing to edit, so the page closes before the list, the
        // listeners or the bus registration are set up.
        creation = presenter.queryVideoCreationByLocalId(localId);
        if (creation == null) {
            ToastUtils.show("草稿不存在");
            finish();
            return;
        }
        setCenterTitle(TextUtils.isEmpty(creation.title) ? "视频制作" : creation.title);
        int w = DisplayUtil.getScreenWidth(this);
        // The preview height follows a 16:9 ratio of the screen width. For example, a width of
        // 1080 gives 607, because integer division drops the .5.
        ivPreview.getLayoutParams().height = w * 9 / 16;
        // Subtitles in the preview are for display only.
        textLayout.setTouchEnable(false);
        etDesc.setText(creation.description);
        initLabels();

        rvSamples.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSamples.setAdapter(adapter = new RecyclerArrayAdapter<SampleVideo>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new VideoSampleHolder(parent);
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                select(position);
            }
        });
        cbOriginVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SampleVideo sample = current();
                // When select() sets the box to the clip's stored value, the two values already
                // match, so no save is triggered. Only a user's change goes on.
                if (sample != null && sample.isUseOriginVoice != isChecked) {
                    sample.isUseOriginVoice = isChecked;
                    // A change here goes through the same path as a bus event: save, clear the
                    // composed file, reload.
                    onEventMainThread(sample);
                }
            }
        });
        addWindow = new AddSelectedWindow(this);
        EventBusCenter.getInstance().register(this);
        loadSamples();
    }

    private void loadSamples() {
        samples.clear();
        // The list is rebuilt from storage every time, so edits saved by the presenter appear.
        List<SampleVideo> list = presenter.queryVideoListByLocalId(localId);
        if (list != null) {
            samples.addAll(list);
        }
        adapter.clear();
        adapter.addAll(samples);
        if (samples.isEmpty()) {
            ToastUtils.show("没有可编辑的视频片段");
            return;
        }
        // Keeps the previous selection where possible. For example, selected 5 with 3 clips
        // selects index 2.
        select(Math.min(selected, samples.size() - 1));
    }

    SampleVideo current() {
        // Returns null when there are no clips or the index is past the end of the list.
        return selected < samples.size() ? samples.get(selected) : null;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < samples.size(); i++) {
            // Exactly one clip is marked as checked.
            samples.get(i).isCheck = i == position;
        }
        adapter.notifyDataSetChanged();
        SampleVideo sample = samples.get(position);
        // A replaced clip shows its replacement cover. Both paths are local files.
        DisplayUtil.loadImg(ivPreview, "file://" + (sample.isResplace ? sample.replaceAlbum : sample.album));
        cbOriginVoice.setChecked(sample.isUseOriginVoice);
        // 预览层只显示字幕，不可拖动；第 0 个子控件是底板
        textLayout.removeViews(1, textLayout.getChildCount() - 1);
        List<SampleText> texts = JsonStrUtils.Json2sample(sample.sampleTextStr);
        if (texts == null) return;
        for (SampleText text : texts) {
            EditTextVIew view = new EditTextVIew(this);
            view.setText(text.content);
            view.setTextSize(text.size);
            TextEditLayout.LayoutParams params = new TextEditLayout.LayoutParams(text.width, text.height);
            // The stored x and y are shifted left by 25dp and up by 20dp to give the view's left
            // and top.
            params.left = text.x - DisplayUtil.dip2px(this, 25);
            params.top = text.y - DisplayUtil.dip2px(this, 20);
            view.setLayoutParams(params);
            // The SampleText is attached to its view as the tag.
            view.setTag(text);
            textLayout.addView(view);
        }
    }

    /** 录制、裁剪、图片转视频、字幕和片头信息编辑完成后都会发出该片段 */
    @Subscribe
    public void onEventMainThread(SampleVideo sample) {
        // Null clips and clips from other drafts are ignored, because the bus is shared.
        if (sample == null || sample.creationId != localId) return;
        presenter.uploadSampe(sample);
        // Any clip change invalidates the composed video, and the upload button stays hidden until
        // compose runs again.
        outPath = null;
        btnUpload.setVisibility(View.GONE);
        // Selects the edited clip again after the reload.
        selected = sample.position;
        loadSamples();
    }

    @OnClick({R.id.tv_replace, R.id.tv_subtitle, R.id.tv_credits, R.id.tv_label, R.id.tv_compose, R.id.btn_upload})
    public void onClick(View v) {
        SampleVideo sample = current();
        switch (v.getId()) {
            case R.id.tv_replace:
                if (sample == null) return;
                // A clip without a positive maximum duration cannot be replaced.
                if (sample.maxDuration <= 0) {
                    ToastUtils.show("该片段不可替换");
                    return;
                }
                addWindow.setVideo(sample);
                addWindow.show();
                break;
            case R.id.tv_subtitle:
                if (sample != null) SubTItleEditActivity.startActivity(this, sample);
                break;
            case R.id.tv_credits:
                EditVideoInfoActivity.startActivity(this, localId, true);
                break;
            case R.id.tv_label:
                loadLabels();
                break;
            case R.id.tv_compose:
                compose();
                break;
            case R.id.btn_upload:
                upload();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The replace window started the picker, so it receives the result.
        addWindow.onActivityResult(requestCode, resultCode, data);
    }

    /** 按顺序拼接片段（带字幕），再铺上背景音乐 */
    private void compose() {
        if (samples.isEmpty()) {
            ToastUtils.show("没有可合成的视频片段");
            return;
        }
        showProgressDialog("正在合成视频...");
        // Subtitle coordinates are in preview screen pixels. On a 1080-pixel screen the scale is
        // 960/1080, about 0.889, so x=540 becomes 480.
        float scale = OUT_WIDTH / (float) DisplayUtil.getScreenWidth(this);
        boolean originVoice = false;
        List<EpVideo> videos = new ArrayList<>();
        for (SampleVideo sample : samples) {
            // A replaced clip uses its replacement file; otherwise the original file is used.
            EpVideo video = new EpVideo(sample.isResplace ? sample.replacePath : sample.path);
            List<SampleText> texts = JsonStrUtils.Json2sample(sample.sampleTextStr);
            if (texts != null) {
                for (SampleText t : texts) {
                    video.addText(new EpText((int) (t.x * scale), (int) (t.y * scale), t.size * scale,
                            EpText.Color.White, null, t.content, new EpText.Time(t.startTime, t.endTIme)));
                }
            }
            // One clip that keeps its original sound is enough to set the video track to volume 1
            // when music is mixed in. With no such clip the volume is 0.
            originVoice |= sample.isUseOriginVoice;
            videos.add(video);
        }
        final String merged = FileUtils.getTempVideoFile().getAbsolutePath();
        EpEditor.OutputOption option = new EpEditor.OutputOption(merged);
        option.setWidth(OUT_WIDTH);
        option.setHeight(OUT_HEIGHT);
        option.frameRate = 30;
        option.bitRate = 10;
        final float videoVolume = originVoice ? 1f : 0f;
        OnEditorListener afterMerge = new EditorListener() {
            @Override
            public void onSuccess() {
                String audio = creation.audioPath;
                // If there is no music file on disk, the merged video is the final result.
                if (TextUtils.isEmpty(audio) || !new File(audio).exists()) {
                    composed(merged);
                    return;
                }
                // A second temporary file receives the mixed output, and the merged file is the
                // input.
                final String out = FileUtils.getTempVideoFile().getAbsolutePath();
                // The video track plays at videoVolume and the music at full volume.
                EpEditor.music(merged, audio, out, videoVolume, 1f, new EditorListener() {
                    @Override
                    public void onSuccess() {
                        composed(out);
                    }
                });
            }
        };
        // A single clip goes through exec instead of merge, with the same output options.
        if (videos.size() == 1) {
            EpEditor.exec(videos.get(0), option, afterMerge);
        } else {
            EpEditor.merge(videos, option, afterMerge);
        }
    }

    private void composed(final String path) {
        // The result is handled on the UI thread because it updates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // The dialog is hidden first. If the page was destroyed during composing, nothing
                // else happens.
                if (isActivityDestroyed()) return;
                outPath = path;
                presenter.didCreationSaveSucceed(localId, etDesc.getText().toString(), path, cbShare.isChecked());
                // 封面取合成视频的第一帧，上传后存入草稿
                presenter.didSaveMainUrlSucceed(localId, path, "");
                // Resets the upload button to 0 before showing it.
                btnUpload.setProgress(0, 2);
                btnUpload.setVisibility(View.VISIBLE);
                ToastUtils.show("合成成功");
            }
        });
    }

    /** 合成失败时只提示，outPath 保持为空 */
    abstract class EditorListener implements OnEditorListener {
        /**
         * Used by both the merge step and the music step, so a failure in either ends the same
         * way.
         */
        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    ToastUtils.show("视频合成失败");
                }
            });
        }

        @Override
        public void onProgress(float progress) {
        }
    }

    private void upload() {
        // Checks run in this order: already uploaded, not yet composed, then upload already in
        // progress.
        if (isUploaded) {
            ToastUtils.show("该作品已上传");
            return;
        }
        if (outPath == null) {
            ToastUtils.show("请先合成视频");
            return;
        }
        if (isUploading) return;
        // Set before calling the presenter. renderSucceedView or showUploadFailTips clears it.
        isUploading = true;
        btnUpload.setProgress(0, 2);
        presenter.uploadVideo(localId, etDesc.getText().toString(), outPath, cbShare.isChecked());
    }

    private void initLabels() {
        // Names and ids are paired by position, and extra entries on either side are dropped. For
        // example, tags "a,b" with ids "3" give one tag a with id 3.
        if (TextUtils.isEmpty(creation.tags) || TextUtils.isEmpty(creation.tag_ids)) return;
        String[] names = creation.tags.split(",");
        String[] ids = creation.tag_ids.split(",");
        for (int i = 0; i < names.length && i < ids.length; i++) {
            TagBean tag = new TagBean();
            tag.name = names[i];
            // Each id is trimmed before parsing, so "3, 4" reads as 3 and 4.
            tag.id = Long.parseLong(ids[i].trim());
            selectedTags.add(tag);
        }
        tvLabel.setText(creation.tags);
    }

    private void loadLabels() {
        labelPresenter.getLabelList(new CityPresenter.DataCallback<List<TagBean>>() {
            @Override
            public void onSuccess(List<TagBean> data) {
                // A null list still opens the dialog, with no items.
                showLabelDialog(data == null ? new ArrayList<TagBean>() : data);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        });
    }

    private void showLabelDialog(final List<TagBean> tags) {
        String[] names = new String[tags.size()];
        final boolean[] checked = new boolean[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            names[i] = tags.get(i).name;
            for (TagBean t : selectedTags) {
                // Pre-checks any offered tag whose id is already in the selection.
                checked[i] |= t.id == tags.get(i).id;
            }
        }
        new AlertDialog.Builder(this).setTitle("选择标签")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Changes stay in the local array until the positive button applies them.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is replaced, not merged, so chosen tags missing from the
                        // offered list are dropped.
                        selectedTags.clear();
                        for (int i = 0; i < tags.size(); i++) {
                            if (checked[i]) selectedTags.add(tags.get(i));
                        }
                        applyLabels();
                    }
                })
                .setNeutralButton("新建标签", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAddLabelDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showAddLabelDialog() {
        final EditText input = new EditText(this);
        input.setHint("标签名称");
        new AlertDialog.Builder(this).setTitle("新建标签").setView(input)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.show("标签不能为空");
                            return;
                        }
                        labelPresenter.addTag(name, new CityPresenter.DataCallback<TagBean>() {
                            @Override
                            public void onSuccess(TagBean data) {
                                if (data != null) {
                                    // A newly created tag joins the current selection at once.
                                    selectedTags.add(data);
                                    applyLabels();
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                ToastUtils.show(TextUtils.isEmpty(msg) ? "添加标签失败" : msg);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** 标签名和 id 以逗号分隔存入草稿，上传时随作品提交 */
    private void applyLabels() {
        StringBuilder names = new StringBuilder(), ids = new StringBuilder();
        for (TagBean tag : selectedTags) {
            // A comma goes before every entry except the first, so a and b give "a,b".
            names.append(names.length() > 0 ? "," : "").append(tag.name);
            ids.append(ids.length() > 0 ? "," : "").append(tag.id);
        }
        tvLabel.setText(names.length() > 0 ? names : "添加标签");
        // An empty selection stores null in both fields instead of an empty string.
        presenter.updateCreationLabel(localId, names.length() > 0 ? names.toString() : null, ids.length() > 0 ? ids.toString() : null);
    }

    @Override
    public void renderUploadProgress(double percent) {
        // percent is a fraction from 0 to 1, so 0.42 shows as 42.
        btnUpload.setProgress((int) (percent * 100), 2);
    }

    @Override
    public void renderSucceedView() {
        isUploading = false;
        isUploaded = true;
        btnUpload.setProgress(100, 2);
        // The flags are updated even if the page is gone. Only the dialog needs a live activity.
        if (isActivityDestroyed()) return;
        new UploadSucceedDialog(this, presenter, outPath).show();
    }

    @Override
    public void showUploadFailTips() {
        isUploading = false;
        // Resets the progress so the button can be pressed again.
        btnUpload.setProgress(0, 2);
        ToastUtils.show("上传失败，请检查网络后重试");
    }

    @Override
    public void renderSucceedView(CreationRespone response) {
    }

    @Override
    public void renderSampleVideo(List<SampleVideo> list) {
    }

    @Override
    public void renderCreationList(List<AddCreationRequest> list, boolean isRef) {
    }

    @Override
    public void render2CreationActivity() {
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // addWindow is created just before the bus registration, so a non-null window means this
        // page is registered. A page closed early for a missing draft skips both.
        if (addWindow != null) {
            EventBusCenter.getInstance().unregister(this);
            addWindow.destory();
        }
    }
}
