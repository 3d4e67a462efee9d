/*
 * Builds a template-browsing screen that shows category tags, an upper template list that drives
 * an inline video player, and a lower template list queried with the device location. onCreate
 * binds the views, creates two presenters and requests the categories. It then wires both lists
 * and sends two first-page queries, one with the location and one without. The presenters answer
 * through the TemplateView callbacks. renderTemplateCate fills the tags. renderTemplate routes
 * each page to one list by the "isQueryLocation" flag in its map. competedView ends the progress
 * dialog and the refresh animations. The field template holds the item shown in the player, and
 * autoSetVideo loads it.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.adapter.HorizontalTemplateHolder;
import com.evvalio.lvying.view.adapter.MinTempHolder;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.layout.LeftFlowLayoutManger;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.lzy.widget.HeaderViewPager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * All TemplateView callbacks land here; those with empty bodies ignore their results on this
 * screen.
 */
public class MicrofilmActivity extends BaseActivity implements TemplateView {


    @BindView(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @BindView(R.id.iv_back)
    ImageView imageViewBack;
    @BindView(R.id.hot_search_layout)
    TagFlowLayout hotSearchLayout;
    @BindView(R.id.year_text)
    TextView yearText;
    @BindView(R.id.type_text)
    TextView typeText;
    @BindView(R.id.list_tile)
    TextView listTile;
    @BindView(R.id.video)
    MyJZVideoPlayerStandard videoView;
    @BindView(R.id.video_describe)
    TextView videoDescribe;
    @BindView(R.id.temp_table)
    EasyRecyclerView tempTable;
    @BindView(R.id.temp_list_table)
    EasyRecyclerView tempListTable;
    @BindView(R.id.headerView)
    View headerView;

    /**
     * Intent extra keys read back through getStringExtra; TYPE_IDS is passed to every template
     * query, to search and to category detail.
     */
    public static final String TYPE_NAME = "typeName";
    public static final String TYPE_IDS = "typeIds";
    public static final String CATEGORY_IDS = "categoryIds";
    public static final String LIST_TILE = "listTile";

    /**
     * Serves the category request and every location-based query for the lower list.
     */
    TemplatePresenter presenter;
    // The upper list pages with its own presenter: one presenter's page counter is shared by both lists.
    TemplatePresenter upperPresenter;
    /**
     * The template currently loaded in the player: the first item of a refreshed upper page, or
     * the upper item last tapped.
     */
    Template template;

    RecyclerArrayAdapter<Template> tempAdapter;


    /**
     * Kept so a tag click, which only reports a position, can be mapped back to its category after
     * the tag adapter has been built.
     */
    private final List<TemplateCategory> categorieList = new ArrayList<>();
    RecyclerArrayAdapter<Template> tempListAdapter;

    public static void startActivity(Context context, String typeName, String listTile, String typeIds) {
        Intent intent = new Intent(context, MicrofilmActivity.class);
        intent.putExtra(TYPE_NAME, typeName);
        intent.putExtra(TYPE_IDS, typeIds);
        intent.putExtra(LIST_TILE, listTile);
        context.startActivity(intent);
    }

    /**
     * Same as the other overload, but also carries CATEGORY_IDS in the intent.
     */
    public static void startActivity(Context context, String typeName, String listTile, String typeIds, String categoryIds) {
        Intent intent = new Intent(context, MicrofilmActivity.class);
        intent.putExtra(TYPE_NAME, typeName);
        intent.putExtra(LIST_TILE, listTile);
        intent.putExtra(TYPE_IDS, typeIds);
        intent.putExtra(CATEGORY_IDS, categoryIds);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microfilm);
        ButterKnife.bind(this);
        presenter = new TemplatePresenter(this);
        upperPresenter = new TemplatePresenter(this);
        // Concatenating with "" turns the int year into the text the TextView needs.
        yearText.setText(Calendar.getInstance().get(Calendar.YEAR) + "");
        presenter.getCategoryList("TemplateClassifyType");
        typeText.setText(getStringExtra(TYPE_NAME));
        listTile.setText(getStringExtra(LIST_TILE));
        headerView.setVisibility(View.GONE);
        // Any exception during list setup is only logged with the class name, and the remaining
        // setup steps after the failing one are skipped.
        try {
            tempTable.getRecyclerView().setHasFixedSize(true);
            tempTable.getPtrRefresh().disableWhenHorizontalMove(true);
            // The view type is 0 at position 0 and 1 elsewhere, but OnCreateViewHolder ignores it,
            // so every row gets a MinTempHolder.
            tempTable.setAdapter(tempAdapter = new RecyclerArrayAdapter<Template>(getContext()) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new MinTempHolder(parent);
                }

                @Override
                public int getViewType(int position) {
                    if (position > 0) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Takes the screen width in pixels and 37dp converted to pixels for the current
            // density.
            LeftFlowLayoutManger layoutManager = new LeftFlowLayoutManger(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.dip2px(getContext(), 37.0F));
            tempTable.setLayoutManager(layoutManager);
            // Both showing and tapping the error footer call resumeMore, which lets the adapter
            // try loading more again.
            tempAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {
                    tempAdapter.resumeMore();
                }

                @Override
                public void onErrorClick() {
                    tempAdapter.resumeMore();
                }
            });
            tempAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A negative position is skipped so getItem is never called with it.
                    if (position >= 0) {
                        template = tempAdapter.getItem(position);
                        autoSetVideo();
                    }
                }
            });

            tempListTable.getRecyclerView().setHasFixedSize(true);
            tempListTable.getPtrRefresh().disableWhenHorizontalMove(true);
            // As in the upper list, the view type is not used by OnCreateViewHolder, so every row
            // is a HorizontalTemplateHolder.
            tempListTable.setAdapter(tempListAdapter = new RecyclerArrayAdapter<Template>(getContext()) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new HorizontalTemplateHolder(parent);
                }

                @Override
                public int getViewType(int position) {
                    if (position > 0) {
                        return 1;
                    }
                    return 0;
                }
            });
            // A single-span vertical staggered grid, which lays rows out like a plain vertical
            // list.
            StaggeredGridLayoutManager horizontalStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            tempListTable.setLayoutManager(horizontalStaggeredGridLayoutManager);
            tempListAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {
                    tempListAdapter.resumeMore();
                }

                @Override
                public void onErrorClick() {
                    tempListAdapter.resumeMore();
                }
            });
            tempListAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position >= 0) {
                        TemplateDetailActivity.startActivity(MicrofilmActivity.this, tempListAdapter.getItem(position));
                    }
                }
            });
            // Only the lower list has pull-to-refresh, and a refresh asks for its first page again
            // with the location.
            tempListTable.setRefreshListener(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    onQueryTempList(true, getStringExtra(TYPE_IDS), true);
                }
            });
            // First page of the lower list, using the location.
            onQueryTempList(true, getStringExtra(TYPE_IDS), true);
            // The upper list and the player are filled by the query without location.
            onQueryTempList(true, getStringExtra(TYPE_IDS), false);
            // Tells the HeaderViewPager which inner view scrolls under the collapsing header.
            scrollableLayout.setCurrentScrollableContainer(tempListTable);
        } catch (Exception e) {
            Log.e("异常-->", "" + getClass().getName());
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                TemplateSearchActivity.startActivity(this,getStringExtra(TYPE_IDS));
                break;

        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If the player consumes the back press, the activity stays open; an exception from
            // the player is ignored so the press still reaches super.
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
            // Stops and releases any playing video when the screen leaves the foreground; failures
            // are ignored.
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
        }
    }

    @Override
    public void addCityDatas(List<CityBean> list) {

    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void competedView() {
        // Called when a request ends; it stops the refresh indicator on both lists, whichever one
        // asked.
        hideProgressDialog();
        tempTable.refreshComplete();
        tempListTable.refreshComplete();
    }

    @Override
    public void renderAdList(List<AdInfo> list) {

    }

    @Override
    public void go2EditTemplate(AddCreationRequest addCreationRequest) {

    }

    @Override
    public void renderCity(String s) {

    }

    /**
     * A null list leaves the current tags and categorieList unchanged.
     */
    @Override
    public void renderTemplateCate(List<TemplateCategory> list) {
        if (list == null) {
            return;
        }
        categorieList.clear();
        categorieList.addAll(list);
        // Names are interleaved with empty separators, so three categories A, B, C become A, "",
        // B, "", C.
        List<String> strings = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            strings.add(list.get(index).name);
            if (index != list.size() - 1) {
                strings.add("");
            }
        }
        hotSearchLayout.setMaxSelectCount(1);
        hotSearchLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Names sit at even positions, so position / 2 recovers the category index:
                // tapping position 4 opens categorieList[2].
                FindDetailsActivity.startActivity(MicrofilmActivity.this, categorieList.get(position / 2), getStringExtra(TYPE_IDS));
                return true;
            }
        });
        final LayoutInflater mInflater = LayoutInflater.from(getContext());
        hotSearchLayout.setAdapter(new TagAdapter<String>(strings.toArray(new String[strings.size()])) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // A non-empty string becomes a text tag; the empty separators get the line layout
                // instead.
                if (s != null && s.length() > 0) {
                    TextView tagView = (TextView)
                            mInflater.inflate(R.layout.hot_search_tag_text_view, hotSearchLayout, false);
                    tagView.setText(s);
                    return tagView;
                }
                return mInflater.inflate(R.layout.hot_search_tag_line_view, hotSearchLayout, false);

            }
        });
    }

    @Override
    public void renderTemplateInfo(Template template) {

    }

    @Override
    public void renderTemplate(List<Template> list, boolean isRefresh) {

    }

    @Override
    public void renderTemplate(List<Template> list, boolean isRefresh, Map<String, Object> map) {
        // Only a map whose "isQueryLocation" value prints as "1" fills the lower list; a null map,
        // a missing key or any other value goes to the upper list.
        if (map != null && map.get("isQueryLocation") != null && map.get("isQueryLocation").toString().equals("1")) {
            try {
                // When isRefresh is true, the adapter is cleared before the new items are added, so the
                // page replaces the list instead of extending it.
                if (isRefresh) {
                    if (list.size() == 0) {
                        tempListAdapter.clear();
                        tempListTable.setEmptyViewShowRecyclerView(true);
                    } else {
                        tempListAdapter.clear();
                        if (list.size() >= 1) {
                            // The load-more handler asks for the following page with the location,
                            // so paging stays on the lower list's presenter.
                            tempListAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {

                                @Override
                                public void loadMore() {
                                    onQueryTempList(false, getStringExtra(TYPE_IDS), true);
                                }
                            });
                        }
                        // Registers the footer shown once stopMore ends paging.
                        tempListAdapter.setNoMore(R.layout.view_nomore);
                    }
                } else {
                    // An empty later page ends paging; addAll below then adds nothing.
                    if (list.size() == 0) {
                        tempListAdapter.stopMore();
                    }
                }
                tempListAdapter.addAll(list);
            } catch (Exception e) {
                Log.e("异常", "1" + e);
            }
        } else {
            try {
                if (isRefresh) {
                    if (list.size() == 0) {
                        tempAdapter.clear();
                        tempTable.setEmptyViewShowRecyclerView(true);
                    } else {
                        // The first item of a refreshed page becomes the player's template before
                        // the adapter is cleared and refilled.
                        template = list.get(0);
                        autoSetVideo();
                        tempAdapter.clear();
                        if (list.size() >= 1) {
                            tempAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {

                                @Override
                                public void loadMore() {
                                    // Later upper pages are requested without location, through
                                    // upperPresenter.
                                    onQueryTempList(false, getStringExtra(TYPE_IDS), false);
                                }
                            });
                        }
                    }
                } else {
                    if (list.size() == 0) {
                        tempAdapter.stopMore();
                    }
                }
                tempAdapter.addAll(list);
            } catch (Exception e) {
                Log.e("异常", "2" + e);
            }
        }
    }

    @Override
    public void renderUpdateVideoProgress(long l) {

    }

    @Override
    public void go2EditTemplate(long l) {

    }

    @Override
    public Context getContext() {
        return this.getBaseContext();
    }

    /**
     * isFirst chooses the first page over the next one. isQueryLocation picks both the presenter
     * and whether coordinates are sent. That choice also decides which list renderTemplate fills.
     */
    private void onQueryTempList(boolean isFirst, String typeIds, boolean isQueryLocation) {
        try {
            if (isQueryLocation) {
                LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
                // The coordinates become strings by concatenation with "".
                String lat = "" + locationData.lat;
                String lon = "" + locationData.lon;
                presenter.didGetTemplateList(0L, isFirst, "", lat, lon, typeIds);
            } else {
                // Passes null coordinates so the query has no location.
                upperPresenter.didGetTemplateList(0L, isFirst, "", null, null, typeIds);
            }
        } catch (Exception e) {
            Log.e("异常", "onQueryTempList" + "+");
        }
    }

    /**
     * Does nothing until a template has been chosen.
     */
    private void autoSetVideo() {
        if (template == null) {
            return;
        }
        videoDescribe.setText(template.name);
        // Stretches the thumbnail to fill the player's thumb view.
        videoView.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        videoView.currentScreen = JZVideoPlayer.SCREEN_WINDOW_TINY;
        DisplayUtil.loadImage(template.mainPic, videoView.thumbImageView);
        // Prepares playback of the preview video URL in the normal window mode with an empty
        // title.
        videoView.setUp(template.previewVideo, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
    }
}
