/*
 * Connects a FindDetailsActivity to its layout. The constructor looks up each bound view by id,
 * stores it in the activity's field, and wires the back button to the activity's onClick; unbind
 * reverses both. The one-argument constructor uses the window's decor view as its root, so it must
 * run after the content view is set.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.AutoAdaptHeaderViewGroup;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.widget.HeaderViewPager;

public class FindDetailsActivity_ViewBinding implements Unbinder {
  private FindDetailsActivity target;

  private View ivBackView;

  public FindDetailsActivity_ViewBinding(FindDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FindDetailsActivity_ViewBinding(final FindDetailsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type, naming the field in the message.
    target.autoAdaptHeaderViewGroup = Utils.findRequiredViewAsType(source, R.id.autoAdaptHeaderViewGroup, "field 'autoAdaptHeaderViewGroup'", AutoAdaptHeaderViewGroup.class);
    target.scrollableLayout = Utils.findRequiredViewAsType(source, R.id.scrollableLayout, "field 'scrollableLayout'", HeaderViewPager.class);
    // The back button is looked up once and used both for the field and as the click target. It is
    // kept in ivBackView so that unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'imageViewBack' and method 'onClick'");
    target.imageViewBack = Utils.castView(view, R.id.iv_back, "field 'imageViewBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // been handled, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", SimpleDraweeView.class);
    target.coverTitle = Utils.findRequiredViewAsType(source, R.id.cover_title, "field 'coverTitle'", TextView.class);
    target.coverDetailed = Utils.findRequiredViewAsType(source, R.id.cover_detailed, "field 'coverDetailed'", TextView.class);
    target.hotTable = Utils.findRequiredViewAsType(source, R.id.hot_table, "field 'hotTable'", EasyRecyclerView.class);
    target.tempListTable = Utils.findRequiredViewAsType(source, R.id.temp_list_table, "field 'tempListTable'", EasyRecyclerView.class);
  }

  @Override
  public void unbind() {
    FindDetailsActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoAdaptHeaderViewGroup = null;
    target.scrollableLayout = null;
    target.imageViewBack = null;
    target.coverImage = null;
    target.coverTitle = null;
    target.coverDetailed = null;
    target.hotTable = null;
    target.tempListTable = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
