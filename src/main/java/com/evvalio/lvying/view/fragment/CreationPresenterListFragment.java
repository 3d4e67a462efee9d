/*
 * Shows the user's creations in a three-column staggered grid, either online records or local
 * drafts, depending on the type argument. initViews builds a CreationPresenter, registers on the
 * event bus and starts a pull-to-refresh; the refresh asks the presenter for the first page, and
 * the presenter answers through renderCreationList and competedView. Tapping a local draft either
 * opens the creation screen at once or first downloads the draft's package while a progress window
 * shows. The download callbacks update that window, and render2CreationActivity opens the screen
 * for the draft remembered in curLocalId. Long-pressing a draft offers deletion, and a
 * RefreshEvent triggers another refresh.
 */
package com.evvalio.lvying.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.DownloadService;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.event.RefreshEvent;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.CreationView;
import com.evvalio.lvying.view.MyCreationDetailActivity;
import com.evvalio.lvying.view.VideoCreationActivity;
import com.evvalio.lvying.view.adapter.CreationHolder;
import com.evvalio.lvying.view.adapter.CreationPresenterMiniHolder;
import com.evvalio.lvying.widget.ProgressDownloadWindow;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.google.common.eventbus.Subscribe;
import com.lzy.widget.HeaderScrollHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Implements the view, download-listener, type-provider and scroll-container interfaces so the
 * presenter, download code, holders and header-scroll helper can call back into this fragment
 * directly.
 */
public class CreationPresenterListFragment extends BaseFragment implements CreationView, DownloadService.DownloadResultListener, CreationHolder.TypeProvider, HeaderScrollHelper.ScrollableContainer {


    /**
     * Argument key written by newInstance and read back in initViews.
     */
    public static final String TYPE_ID = "typeId";
    public static final int TYPE_CREATION_LOCAL = 1;
    public static final int TYPE_CREATION_ONLINE = 2;
    /**
     * The field starts as online, but initViews overwrites it from the arguments, falling back to
     * local when the key is absent.
     */
    private int type = TYPE_CREATION_ONLINE;

    int firstVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Puts typeId into the fragment arguments rather than a field so the value is kept if Android
     * recreates the fragment.
     */
    public static CreationPresenterListFragment newInstance(int typeId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_ID, typeId);
        CreationPresenterListFragment fragment = new CreationPresenterListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_list;
    }

    @Override
    public BasePresenter getPresenter() {
        // Returns null until initViews has created the presenter.
        return presenter;
    }

    @BindView(R.id.rv_moban)
    EasyRecyclerView recyclerView;
    CreationPresenter presenter;

    GridLayoutManager manager;

    /**
     * Holds AddCreationRequest records; renderCreationList fills it, and the click listeners read
     * items back by position.
     */
    RecyclerArrayAdapter<AddCreationRequest> adapter;
    /**
     * Created lazily on the first draft download and reused afterwards; every caller null-checks
     * it because it may never have been made.
     */
    ProgressDownloadWindow progressWindow;


    /**
     * The host activity must be a BaseActivity or the cast throws. The window is only shown when
     * it is not already visible, so repeated taps reuse one window.
     */
    private void showProgressWindow() {
        if (progressWindow == null) {
            progressWindow = new ProgressDownloadWindow((BaseActivity) getActivity());
        }
        if (!progressWindow.isShowing()) {
            progressWindow.setFocusable(false);
            progressWindow.setOutsideTouchable(false);
            progressWindow.show();
        }
    }

    /**
     * Lets the anonymous click listener pass this fragment to the presenter as the download
     * listener, since a bare this inside the listener would refer to the listener itself.
     */
    CreationPresenterListFragment creationPresenterListFragment;

    @Override
    public void initViews(View rootView) {
        creationPresenterListFragment = CreationPresenterListFragment.this;
        // Binding must come first because the code below uses recyclerView.
        ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView.
        EventBusCenter.getInstance().register(this);

        presenter = new CreationPresenter(this);
        type = getArguments().getInt(TYPE_ID, TYPE_CREATION_LOCAL);
        CreationHolder.Callback callback = new CreationHolder.Callback() {
            @Override
            public void onExport(String videoUrl) {
                DownloadModel downloadModel = new DownloadModel(getContext());
                downloadModel.download(videoUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DownloadModel.DownloadResponse>() {
                            @Override
                            public void accept(DownloadModel.DownloadResponse response) throws Exception {
                                if (response != null) {
                                    String path = response.path;
                                    FileUtils.saveVideoToDCIM(getContext(), path);
                                }
                                // The window is hidden in both the success and the error consumer,
                                // so it does not stay up after an export ends.
                                hideProgressDialog();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgressDialog();
                            }
                        });
            }
        };
        // Every row uses the same mini holder whatever viewType is passed.
        adapter = new RecyclerArrayAdapter<AddCreationRequest>(getContext()) {

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new CreationPresenterMiniHolder(parent);//我的创作页面
            }

        };
        recyclerView.setAdapter(adapter);
        configRecycleView(recyclerView.getRecyclerView());
        // Both showing and tapping the error view call resumeMore, so the adapter tries to load
        // more again.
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
                AddCreationRequest creationRequest = adapter.getItem(position);
                // A null item, for example a tapped position with no data, is ignored.
                if (creationRequest == null)
                    return;
                if (type == TYPE_CREATION_ONLINE) {// 我的创作在线列表
                    MyCreationDetailActivity.startActivity(getContext(), creationRequest);
                } else {//我的创作 本地草稿列表点击 接口返回字段里   zipUrl 拼接地址有值 为可点击  没值或没有该字段  点击提示
                    if (creationRequest.zipUrl == null || creationRequest.zipUrl.length() <= 0) {
                        ToastUtils.show("没有设置视频包,无法制作");
                    } else {
                        // A draft whose files are already downloaded opens straight away by its
                        // localId; otherwise the download path below runs.
                        if (presenter.isDownloadFinish(creationRequest)) {
                            VideoCreationActivity.startActivity(getContext(), creationRequest.localId);
                        } else {//未下载 下载完成后进入对应草稿的创作页面
                            showProgressWindow();
                            // Must be set before the download starts, because
                            // render2CreationActivity reads it when the download finishes.
                            curLocalId = creationRequest.localId;
                            presenter.downloadAudioAndFile(creationRequest, creationPresenterListFragment, getContext().toString());
                        }
                    }
                }
            }

        });
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                final AddCreationRequest creationRequest = adapter.getItem(position);
                // Online items, or a null item, fall through to return false so the long press is
                // not consumed.
                if (type == TYPE_CREATION_LOCAL && creationRequest != null) {// 我的草稿列表都可删除草稿
                    new AlertDialog.Builder(getContext()).setMessage("是否删除该草稿视频?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success, autoRefresh fires onRefreshBegin, which reloads
                                    // the list with clearing so the deleted draft disappears.
                                    if (presenter.delCurrentCreation(creationRequest.localId)) {
                                        recyclerView.getPtrRefresh().autoRefresh();// 刷新数据 调用本地数据查询接口
                                        ToastUtils.show("删除成功");
                                    } else {
                                        ToastUtils.show("删除失败");
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                    // Returning true consumes the long press so no normal click follows.
                    return true;
                }
                return false;
            }
        });

        recyclerView.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh reloads from the start with clearing. Load-more passes
                // false to append.
                presenter.didloadCreationListSucceed(type, true);
            }
        });

        // Posted so the first refresh runs on the UI thread after initViews has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getPtrRefresh().autoRefresh();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the bus would keep a reference to the fragment and deliver refresh events
        // to a destroyed view.
        EventBusCenter.getInstance().unregister(this);
    }

    /**
     * 来设置RecyclerView基本参数配置。
     *
     * @param rv 要设置的RecyclerView
     */
    private void configRecycleView(RecyclerView rv) {
        // One-pixel gaps, with edge, start and header/footer padding turned off, so spacing
        // appears only between items.
        SpaceDecoration itemDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_1_0PX));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        rv.addItemDecoration(itemDecoration);

        rv.setHasFixedSize(true);
        // Three vertical columns; this is the layout manager actually set on the list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);


    }

    /**
     * Merges one loaded page into the adapter. When shouldClear is true, the list is emptied
     * first: an empty page shows the empty view; an online page installs the load-more handler and
     * the no-more footer; a local page sets the no-more footer and stops load-more. When
     * appending, an empty page stops load-more. The data is added in every case. Example: the
     * first online page of 10 items clears the list, installs load-more and adds 10 rows, and a
     * later empty page stops further loading and adds nothing.
     */
    @Override
    public void renderCreationList(List<AddCreationRequest> data, boolean shouldClear) {
        if (shouldClear) {
            adapter.clear();
            if (data.size() == 0) {
                recyclerView.setEmptyViewShowRecyclerView(true);
            } else {
                if (type == TYPE_CREATION_ONLINE) {//在线列表才监听加载更多
                    if (data.size() >= 1) {
                        adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                            @Override
                            public void loadMore() {
                                // Passes false so the next page is appended instead of replacing
                                // the list.
                                presenter.didloadCreationListSucceed(type, false);
                            }
                        });
                        adapter.setNoMore(R.layout.view_nomore);
                    }
                } else {
                    adapter.setNoMore(R.layout.view_nomore);
                    // No load-more request is made for local drafts, so the whole draft list comes
                    // from the refresh.
                    adapter.stopMore();// 停止加载更多
                }
            }
        } else {
            if (data.size() == 0) {
                adapter.stopMore();//停止加载更多
            }
        }
        adapter.addAll(data);
    }

    @Override
    public void renderSucceedView() {
    }

    @Override
    public void renderSucceedView(CreationRespone response) {

    }

    @Override
    public void competedView() {
        // Called by the presenter when a load ends, so the pull-to-refresh indicator stops.
        recyclerView.refreshComplete();//结束刷新
    }

    @Override
    public void renderUploadProgress(double progress) {

    }

    @Override
    public void showUploadFailTips() {

    }

    @Override
    public void showProgressDialog() {

    }

    @Override
    public void hideProgressDialog() {
        // The checks make this a no-op when the window was never created or is already dismissed.
        if (progressWindow != null && progressWindow.isShowing()) {
            progressWindow.dismiss();
        }
    }

    @Override
    public void renderSampleVideo(List<SampleVideo> newVideoList) {

    }

    //下载逻辑
    @Override
    public void onDownloadFail(final String filePath) {
        // Download failures arrive on a worker thread; the window is dismissed on the UI thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
        ToastUtils.show(filePath);
    }

    @Override
    public void onDownloadSucceed(DownloadModel.DownloadResponse response) {

    }

    //下载逻辑 成功进入制作页面
    @Override
    public void render2CreationActivity() {
        // 0 means no draft has been tapped yet, since curLocalId keeps its default until the item
        // click sets it.
        if (curLocalId != 0) {
            VideoCreationActivity.startActivity(getContext(), curLocalId);
        }
        if (progressWindow != null && progressWindow.isShowing()) {
            progressWindow.dismiss();
        }
    }

    @Override
    public void onSamples(List<SampleVideo> videoList) {
        hideProgressDialog();
        // An empty or null list only hides the window; a non-empty one goes on to the creation
        // screen.
        if (videoList == null || videoList.isEmpty()) {

        } else {
            render2CreationActivity();
        }
    }

    @Override
    public void onProgress(int downloadedSize) {
        // Progress that arrives before the window exists is only logged.
        if (progressWindow != null) {
            progressWindow.setProgress(downloadedSize);
        }
        LogUtils2.i("下载中-----------》进度:" + downloadedSize);
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public View getScrollableView() {
        // recyclerView is null until ButterKnife binds it in initViews, so callers get null before
        // then.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getRecyclerView();
    }

    /**
     * Written by the item click before a draft download and read by render2CreationActivity.
     */
    long curLocalId;

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Only EVENT_REFRESH_CREATION triggers a reload; other codes are ignored.
        switch (event.eventcode) {
            case RefreshEvent.EVENT_REFRESH_CREATION:
                //刷新数据
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getPtrRefresh().autoRefresh();
                    }
                });
                break;
            default:
                break;
        }
    }
}
