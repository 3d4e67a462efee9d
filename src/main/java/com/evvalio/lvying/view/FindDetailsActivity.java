/*
 * Shows one template category: a cover image with the category's name and description, a hot list
 * laid out by LeftFlowLayoutManger, and a two-column staggered template list. The category's
 * fields arrive as string extras written by startActivity. Both lists load through
 * onQueryTempList, which picks a presenter by the type string: "1" for the hot list and "0" for
 * the template list. Results come back through renderTemplate, which routes them by the "type"
 * entry of its map, and through competedView. Each list has its own pull-to-refresh, error view
 * and load-more footer, and a tap on an item opens TemplateDetailActivity.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.view.adapter.ExclusiveMcrofilmHolder;
import com.evvalio.lvying.view.adapter.TemplateHolder;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.evvalio.lvying.widget.AutoAdaptHeaderViewGroup;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.easyrecyclerview.decoration.SpaceDecoration;
import com.evvalio.lvying.widget.easyrecyclerview.layout.LeftFlowLayoutManger;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.widget.HeaderViewPager;

import java.util.List;
import java.util.Map;

public class FindDetailsActivity extends BaseActivity implements TemplateView {
    /**
     * Extra keys shared by startActivity, which writes them, and by the reads in onCreate and
     * onQueryTempList, so both sides must keep using the same constants.
     */
    public static final String TYPE_IDS = "typeIds";
    public static final String CATEGORY_ID = "categoryId";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String PIC_PATH = "picPath";
    public static final String DETAILED = "detailed";

    /**
     * The category id is turned into a string here (id 42 becomes "42") and parsed back with
     * Long.parseLong in onQueryTempList, so it must stay numeric. typeIds is passed unchanged to
     * every list query.
     */
    public static void startActivity(Activity context, TemplateCategory category, String typeIds) {
        Intent intent = new Intent(context, FindDetailsActivity.class);
        intent.putExtra(CATEGORY_ID, category.id + "");
        intent.putExtra(CATEGORY_NAME, category.name);
        intent.putExtra(PIC_PATH, category.picPath);
        intent.putExtra(DETAILED, category.detailed);
        intent.putExtra(TYPE_IDS, typeIds);
        context.startActivity(intent);
    }

    @BindView(R.id.autoAdaptHeaderViewGroup)
    AutoAdaptHeaderViewGroup autoAdaptHeaderViewGroup;
    @BindView(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @BindView(R.id.iv_back)
    ImageView imageViewBack;

    @BindView(R.id.cover_image)
    SimpleDraweeView coverImage;
    @BindView(R.id.cover_title)
    TextView coverTitle;
    @BindView(R.id.cover_detailed)
    TextView coverDetailed;

    @BindView(R.id.hot_table)
    EasyRecyclerView hotTable;
    /**
     * Assigned in onCreate and filled by the "1" branch of renderTemplate, so that branch needs
     * onCreate to have got this far.
     */
    RecyclerArrayAdapter<Template> hotAdapter;

    @BindView(R.id.temp_list_table)
    EasyRecyclerView tempListTable;
    /**
     * Filled by the non-"1" branch of renderTemplate.
     */
    RecyclerArrayAdapter<Template> tempListAdapter;

    /**
     * Serves the template list, type "0"; anything that is not "1" is sent to it.
     */
    TemplatePresenter presenter;
    // The hot list pages with its own presenter: one presenter's page counter is shared by both lists.
    TemplatePresenter hotPresenter;

    Template template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_details);
        ButterKnife.bind(this);
        // An exception at any step skips every later step, including the first queries. Only the
        // class name is logged, not the exception.
        try {
            presenter = new TemplatePresenter(this);
            hotPresenter = new TemplatePresenter(this);
            autoAdaptHeaderViewGroup.setAddBarHeight(true);
            DisplayUtil.loadImg(coverImage, getStringExtra(PIC_PATH));
            coverTitle.setText(getStringExtra(CATEGORY_NAME));
            coverDetailed.setText(getStringExtra(DETAILED));

            // Hot list spacing uses the DIMEN_16_0PX dimension between items, with no padding on
            // the edge side, at the start, or around header and footer.
            RecyclerView recyclerView = hotTable.getRecyclerView();
            SpaceDecoration spaceDecoration = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
            spaceDecoration.setPaddingEdgeSide(false);
            spaceDecoration.setPaddingStart(false);
            spaceDecoration.setPaddingHeaderFooter(false);
            recyclerView.addItemDecoration(spaceDecoration);
            recyclerView.setHasFixedSize(true);
            hotTable.getPtrRefresh().disableWhenHorizontalMove(true);
            hotTable.setAdapter(hotAdapter = new RecyclerArrayAdapter<Template>(getContext()) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new ExclusiveMcrofilmHolder(parent);
                }

                @Override
                public int getViewType(int position) {
                    if (position > 0) {
                        return 1;
                    }
                    return 0;
                }
            });

            // The arguments are the screen width in pixels and 96dp converted to pixels for this
            // device.
            LeftFlowLayoutManger manager = new LeftFlowLayoutManger(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.dip2px(getContext(), 96));
            hotTable.setLayoutManager(manager);

            // Both showing the error view and tapping it call resumeMore, so load-more resumes as
            // soon as an error appears.
            hotAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {
                    hotAdapter.resumeMore();
                }

                @Override
                public void onErrorClick() {
                    hotAdapter.resumeMore();
                }
            });

            hotAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A negative position is ignored, and a null item opens nothing.
                    if (position >= 0) {
                        Template template = hotAdapter.getItem(position);
                        if (template != null) {
                            TemplateDetailActivity.startActivity(FindDetailsActivity.this, template);
                        }
                    }
                }
            });

            // A pull on the hot list reloads only the hot list, from the first page (isRefrush
            // true, type "1").
            hotTable.setRefreshListener(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    FindDetailsActivity.this.onQueryTempList(true, getStringExtra(TYPE_IDS),"1");
                }
            });

            // First load of the hot list; it is issued before the template list is set up.
            onQueryTempList(true, getStringExtra(TYPE_IDS),"1");






            // The template list is set up like the hot list, with the same spacing, error and
            // click handling, but it uses TemplateHolder cells in a two-column vertical staggered
            // grid.
            RecyclerView recyclerView2 = tempListTable.getRecyclerView();
            SpaceDecoration spaceDecoration2 = new SpaceDecoration(ResourceUtil.getDimenPixel(R.dimen.DIMEN_16_0PX));
            spaceDecoration2.setPaddingEdgeSide(false);
            spaceDecoration2.setPaddingStart(false);
            spaceDecoration2.setPaddingHeaderFooter(false);
            recyclerView2.addItemDecoration(spaceDecoration2);
            recyclerView2.setHasFixedSize(true);
            tempListTable.getPtrRefresh().disableWhenHorizontalMove(true);
            tempListTable.setAdapter(tempListAdapter = new RecyclerArrayAdapter<Template>(getContext()) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new TemplateHolder(parent);
                }

                @Override
                public int getViewType(int position) {
                    if (position > 0) {
                        return 1;
                    }
                    return 0;
                }
            });

            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            tempListTable.setLayoutManager(layoutManager);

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
                        TemplateDetailActivity.startActivity(FindDetailsActivity.this, tempListAdapter.getItem(position));
                    }
                }
            });

            tempListTable.setRefreshListener(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull here reloads only the template list (type "0"), from the first page.
                    FindDetailsActivity.this.onQueryTempList(true, getStringExtra(TYPE_IDS),"0");
                }
            });

            onQueryTempList(true, getStringExtra(TYPE_IDS),"0");
            // Registers tempListTable as the header pager's current scrollable container; the hot
            // list is not registered.
            scrollableLayout.setCurrentScrollableContainer(tempListTable);

        } catch (Exception e) {
            Log.e("异常-->",getClass().getName()+"");

        }
    }

    @OnClick({R.id.iv_back,})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void go2EditTemplate(AddCreationRequest request) {

    }

    @Override
    public void onBackPressed() {
        try {
            // backPress() returns true when the player used the back press itself, for example to
            // leave full screen, and then the activity stays open. Exceptions from the player are
            // swallowed so that back still reaches super.onBackPressed.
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
            // Stops all playback whenever the activity leaves the foreground; errors are ignored
            // so onPause always completes.
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
        }
    }

    @Override
    public void competedView() {
        try {
            hideProgressDialog();
            hotTable.refreshComplete();
            tempListTable.refreshComplete();
        } catch (Exception e) {
        }
    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh) {
    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh, Map<String, Object> map) {
        // A null map, a missing "type" entry, or any value other than "1" goes to the template
        // list. The routing therefore depends on the map carrying the same type string that
        // onQueryTempList sent.
        if (map != null&&map.get("type") != null && map.get("type").toString().equals("1")) {
            // When isRefresh is true the list is cleared first. An empty result then shows the empty
            // view. A non-empty result installs the load-more footer, which asks for the next page
            // with isRefrush false.
            if (isRefresh) {
                if (templates.size() == 0) {
                    hotAdapter.clear();
                    hotTable.setEmptyViewShowRecyclerView(true);
                } else {
                    hotAdapter.clear();
                    if (templates.size() >= 1) {
                        hotAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                            @Override
                            public void loadMore() {
                                FindDetailsActivity.this.onQueryTempList(false, getStringExtra(TYPE_IDS),"1");
                            }
                        });
                    }
                }
            } else {
                // When isRefresh is false, items are appended, and an empty page stops further
                // load-more.
                if (templates.size() == 0) {
                    hotAdapter.stopMore();
                }
            }
            // Runs in every case. A refresh of 10 items clears the list, installs the footer, then
            // adds the 10; an empty load-more page stops the footer and adds nothing.
            hotAdapter.addAll(templates);
        } else {
            // Follows the same flow as the hot list, except that a non-empty refresh also installs
            // the view_nomore layout.
            if (isRefresh) {
                if (templates.size() == 0) {
                    tempListAdapter.clear();
                    tempListTable.setEmptyViewShowRecyclerView(true);
                } else {
                    tempListAdapter.clear();
                    if (templates.size() >= 1) {
                        tempListAdapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                            @Override
                            public void loadMore() {
                                FindDetailsActivity.this.onQueryTempList(false, getStringExtra(TYPE_IDS),"0");
                            }
                        });
                    }
                    tempListAdapter.setNoMore(R.layout.view_nomore);
                }
            } else {
                // An empty appended page stops further load-more for this list.
                if (templates.size() == 0) {
                    tempListAdapter.stopMore();
                }
            }
            tempListAdapter.addAll(templates);
        }
    }

    @Override
    public void renderTemplateInfo(Template template) {

    }

    @Override
    public void go2EditTemplate(long templateID) {

    }

    /**
     * Returns the base context rather than the activity; the adapters and the DisplayUtil calls in
     * onCreate use this value.
     */
    @Override
    public Context getContext() {
        return getBaseContext();
    }

    @Override
    public void renderUpdateVideoProgress(long templateId) {

    }

    @Override
    public void renderAdList(List<AdInfo> list) {

    }

    @Override
    public void renderTemplateCate(List<TemplateCategory> templateCategories) {

    }

    /**
     * Reads the current location and sends it as strings, so a lat of 30.5 becomes "30.5". Type
     * "1" goes to hotPresenter and any other type to presenter. The category id extra is parsed to
     * a long for the first argument and is also passed again as a string; a non-numeric id throws
     * NumberFormatException here.
     */
    private void onQueryTempList(boolean isRefrush,String typeIds,String type) {
        LocationModel.LocationData locationData = LocationModel.getInstance().getLocationData();
        String lat = locationData.lat + "";
        String lon = locationData.lon + "";
        ("1".equals(type) ? hotPresenter : presenter).didGetTemplateList(Long.parseLong(getStringExtra(CATEGORY_ID)), isRefrush, "", lat, lon, typeIds, getStringExtra(CATEGORY_ID), type);
    }

    @Override
    public void renderCity(String currCity) {
    }

    @Override
    public void addCityDatas(List<CityBean> cityBeans) {
    }
}
