/*
 * Connects MicrofilmActivity's annotated fields to views found in a root view and routes taps on
 * the back and search views to its onClick. The one-argument constructor uses the activity
 * window's decor view as that root, so the layout must already be set. unbind nulls every bound
 * field and detaches both click listeners. It may be called once per binding.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.lzy.widget.HeaderViewPager;
import com.zhy.view.flowlayout.TagFlowLayout;

public class MicrofilmActivity_ViewBinding implements Unbinder {
  private MicrofilmActivity target;

  /**
   * Kept only so unbind can remove the click listener from the back view.
   */
  private View ivBackView;

  private View tvSearchView;

  public MicrofilmActivity_ViewBinding(MicrofilmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MicrofilmActivity_ViewBinding(final MicrofilmActivity target, View source) {
    this.target = target;

    target.scrollableLayout = Utils.findRequiredViewAsType(source, R.id.scrollableLayout, "field 'scrollableLayout'", HeaderViewPager.class);
    View view;
    // The lookup fails with an error naming this field and method if the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'imageViewBack' and method 'onClick'");
    target.imageViewBack = Utils.castView(view, R.id.iv_back, "field 'imageViewBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.hotSearchLayout = Utils.findRequiredViewAsType(source, R.id.hot_search_layout, "field 'hotSearchLayout'", TagFlowLayout.class);
    target.yearText = Utils.findRequiredViewAsType(source, R.id.year_text, "field 'yearText'", TextView.class);
    target.typeText = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'typeText'", TextView.class);
    target.listTile = Utils.findRequiredViewAsType(source, R.id.list_tile, "field 'listTile'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", MyJZVideoPlayerStandard.class);
    target.videoDescribe = Utils.findRequiredViewAsType(source, R.id.video_describe, "field 'videoDescribe'", TextView.class);
    target.tempTable = Utils.findRequiredViewAsType(source, R.id.temp_table, "field 'tempTable'", EasyRecyclerView.class);
    target.tempListTable = Utils.findRequiredViewAsType(source, R.id.temp_list_table, "field 'tempListTable'", EasyRecyclerView.class);
    target.headerView = Utils.findRequiredView(source, R.id.headerView, "field 'headerView'");
    // The search view has no field and is held only through tvSearchView, so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onClick'");
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MicrofilmActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollableLayout = null;
    target.imageViewBack = null;
    target.hotSearchLayout = null;
    target.yearText = null;
    target.typeText = null;
    target.listTile = null;
    target.videoView = null;
    target.videoDescribe = null;
    target.tempTable = null;
    target.tempListTable = null;
    target.headerView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
