/*
 * Lists the user's creations in one of two modes, online or local, and sends a tapped item either
 * to playback or to a download-then-edit flow. The mode lives in type: it is set from the launch
 * intent, switched from the tv_selected menu, read by each CreationHolder through getType, and
 * passed to CreationPresenter on every list load. Loads start from pull-to-refresh or autoRefresh,
 * and the results come back through the CreationView methods renderCreationList and competedView.
 * A local item that is not fully downloaded opens a blocking progress window while the presenter
 * downloads it. The DownloadResultListener callbacks then update or dismiss that window, and
 * render2CreationActivity opens the editor for curLocalId.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.DownloadService;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.adapter.CreationHolder;
import com.evvalio.lvying.widget.CommonSelectWindow;
import com.evvalio.lvying.widget.ProgressDownloadWindow;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyCreationActivity extends BaseActivity implements CreationView, DownloadService.DownloadResultListener, CreationHolder.TypeProvider {

    /**
     * Mode values. Local is the default when the intent has no "type" extra, and any value other
     * than TYPE_CREATION_ONLINE is handled as local.
     */
    public static final int TYPE_CREATION_LOCAL = 1;
    public static final int TYPE_CREATION_ONLINE = 2;

    /**
     * Current mode, one of the two constants. Changing it does not reload the list by itself; the
     * menu handler starts the refresh.
     */
    private int type;
    /**
     * Created on the first tap of tv_selected and reused after that.
     */
    CommonSelectWindow window;

    @BindView(R.id.recycle)
    EasyRecyclerView recyclerView;

    RecyclerArrayAdapter<AddCreationRequest> adapter;
    @BindView(R.id.tv_creation_title)
    TextView tvCreationTItle;

    @BindView(R.id.tv_selected)
    TextView tvSelected;
    /**
     * Created lazily. While it is showing, back presses and touches on the activity are swallowed.
     */
    ProgressDownloadWindow progressWindow;

    CreationPresenter presenter;

    /**
     * localId of the local item whose download was last started. A value of 0 means none, and
     * render2CreationActivity then skips opening the editor.
     */
    long curLocalId;

    /**
     * The type must be one of the TYPE_CREATION constants; onCreate reads it back under the same
     * "type" key.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, MyCreationActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        ButterKnife.bind(this);
        type = getIntent().getIntExtra("type", TYPE_CREATION_LOCAL);
        if (type == TYPE_CREATION_ONLINE) {
            setCenterTitle(R.string.my_creation);
            tvCreationTItle.setText(R.string.created);
            tvSelected.setText(R.string.created);
        } else {
            setCenterTitle(R.string.local_creation);
            tvCreationTItle.setText(R.string.local_creation);
            tvSelected.setText(R.string.local_creation);
        }
        presenter = new CreationPresenter(this);
        // One callback shared by every row. It downloads the item at the given url and copies the
        // file into DCIM.
        CreationHolder.Callback callback = new CreationHolder.Callback() {
            @Override
            public void onExport(String url) {
                DownloadModel downloadModel = new DownloadModel(MyCreationActivity.this);
                showProgressDialog("正在导出视频...");
                // The download runs on the io thread and the result is handled on the main thread.
                // The dialog is hidden on both success and error, and an error is shown. A null
                // response only skips the copy to DCIM.
                downloadModel.download(url).subscribeOn(Schedulers.io())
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
            }
        };
        // Each row is a CreationHolder that gets the shared presenter and this activity as its
        // TypeProvider, so it can read the current mode.
        recyclerView.setAdapter(adapter = new RecyclerArrayAdapter<AddCreationRequest>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                CreationHolder holder = new CreationHolder(parent, MyCreationActivity.this, presenter);
                holder.setCallback(callback);
                return holder;
            }

        });
        configRecycleView(recyclerView.getRecyclerView());
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AddCreationRequest request = adapter.getItem(position);
                // A position without an item is ignored.
                if (request == null) return;
                if (type == TYPE_CREATION_ONLINE) {
                    //在线的视频播放
                    MyCreationDetailActivity.startActivity(MyCreationActivity.this, request);
                } else {
                    //本地的视频 判断是否已经完整
                    //没下载完成则先下载
                    //下载完成则到新界面
                    if (presenter.isDownloadFinish(request)) {
                        VideoCreationActivity.startActivity(MyCreationActivity.this, request.localId);
                    } else {
                        // The window must be shown and the id stored before the download starts,
                        // so that render2CreationActivity can open the right item when it
                        // finishes.
                        showProgressWindow();
                        curLocalId = request.localId;
                        presenter.downloadAudioAndFile(request, MyCreationActivity.this, MyCreationActivity.this.toString());
                    }
                }
            }
        });
        recyclerView.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // true asks for the first page; renderCreationList then clears the adapter before
                // adding the new rows.
                presenter.didloadCreationListSucceed(type, true);
            }
        });
        // The first load is posted to the view, so the automatic refresh starts once the view is
        // attached instead of during onCreate.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getPtrRefresh().autoRefresh();
            }
        });

    }

    private void configRecycleView(RecyclerView recyclerView) {
        // The RecyclerView's own size does not depend on its items, so adding or removing items
        // does not force a new layout of the list view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

    }

    @Override
    public void render2CreationActivity() {
        if (isActivityDestroyed()) return;
        if (curLocalId != 0) {
            VideoCreationActivity.startActivity(this, curLocalId);
        }
        if (progressWindow != null && progressWindow.isShowing()) {
            progressWindow.dismiss();
        }
    }


    @Override
    public void renderSampleVideo(List<SampleVideo> sampleVideoList) {

    }

    @Override
    public void renderCreationList(List<AddCreationRequest> creationBeans, boolean refresh) {
        if (refresh) {
            adapter.clear();
            if (creationBeans.size() == 0) {
                recyclerView.setEmptyViewShowRecyclerView(true);
            } else {
                if (type != TYPE_CREATION_ONLINE) {
                    adapter.setNoMore(R.layout.view_nomore);
                    adapter.stopMore();
                } else {
                    if (creationBeans.size() >= 1) {
                        adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                            @Override
                            public void loadMore() {
                                presenter.didloadCreationListSucceed(type, false);
                            }
                        });
                        adapter.setNoMore(R.layout.view_nomore);
                    }
                }
            }
        } else {
            if (creationBeans.size() == 0) {
                adapter.stopMore();
            }
        }
        adapter.addAll(creationBeans);
    }

    @Override
    public void renderUploadProgress(double progress) {

    }

    @Override
    public void renderSucceedView(CreationRespone respone) {

    }

    @Override
    public void renderSucceedView() {
        recyclerView.getPtrRefresh().autoRefresh();
    }

    @Override
    public void competedView() {
        recyclerView.refreshComplete();
    }

    @Override
    public void showUploadFailTips() {

    }

    @OnClick({R.id.tv_selected})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_selected:
                if (window == null) {
                    window = new CommonSelectWindow(this);
                }
                // Taps while the menu is already open do nothing.
                if (window.isShowing()) return;
                SparseArray<String> array = new SparseArray<>(2);
                array.put(0, getString(R.string.created));
                array.put(1, getString(R.string.local_creation));
                window.showMenu(array);
                window.setListener(new CommonSelectWindow.OnClickMenuListener() {
                    @Override
                    public void onMenuClick(int index) {
                        switch (index) {
                            case 0:
                                type = TYPE_CREATION_ONLINE;
                                tvCreationTItle.setText(array.get(0));
                                tvSelected.setText(array.get(0));
                                break;
                            case 1:
                                type = TYPE_CREATION_LOCAL;
                                tvCreationTItle.setText(array.get(1));
                                tvSelected.setText(array.get(1));
                                break;
                        }
                        // Reloads the list for the newly chosen type, and the new title follows
                        // the same type.
                        recyclerView.getPtrRefresh().autoRefresh();
                        if (type == TYPE_CREATION_ONLINE) {
                            setCenterTitle(R.string.my_creation);
                        } else {
                            setCenterTitle(R.string.local_creation);
                        }
                        // Removes the previous mode's rows right away. The refresh result clears
                        // the adapter again when it arrives.
                        adapter.clear();
                    }
                });
                break;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * The window cannot be focused or touched outside, so tapping elsewhere does not close it.
     * Within this class it is closed only by render2CreationActivity or onDownloadFail.
     */
    private void showProgressWindow() {
        if (progressWindow == null) {
            progressWindow = new ProgressDownloadWindow(this);
        }
        if (progressWindow.isShowing()) {
        } else {
            progressWindow.setFocusable(false);
            progressWindow.setOutsideTouchable(false);
            progressWindow.show();
        }
    }

    @Override
    public void onDownloadFail(final String message) {
        // Download callbacks may arrive off the main thread, so the window is only touched on the
        // UI thread. The argument is the failure message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressWindow != null && progressWindow.isShowing()) {
                    progressWindow.dismiss();
                }
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public void onDownloadSucceed(DownloadModel.DownloadResponse response) {
    }

    @Override
    public void onSamples(List<SampleVideo> responses) {
        if (responses != null && !responses.isEmpty()) {
            render2CreationActivity();
        }
    }

    @Override
    public void onProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressWindow != null) {
                    progressWindow.setProgress(progress);
                }
                LogUtils2.i("下载中-----------》进度:" + progress);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (progressWindow != null && progressWindow.isShowing()) return;
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (progressWindow != null && progressWindow.isShowing()) return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
