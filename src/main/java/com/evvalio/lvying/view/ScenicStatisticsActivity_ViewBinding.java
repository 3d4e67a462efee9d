/*
 * Binds a ScenicStatisticsActivity's six statistic text views to its fields and sends clicks on
 * two layouts to its onClick, in the form ButterKnife's Unbinder expects. The constructor does all
 * lookups and listener setup at once. The two clickable views are kept in fields so that unbind
 * can remove their listeners. The activity reference is also kept until unbind, which can run only
 * once per binding.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;

public class ScenicStatisticsActivity_ViewBinding implements Unbinder {
  private ScenicStatisticsActivity target;

  /**
   * Kept only so unbind can detach the click listener from the order-number layout.
   */
  private View actOrderNumLayoutView;

  private View actVisitNumLayoutView;

  public ScenicStatisticsActivity_ViewBinding(ScenicStatisticsActivity target) {
    // Uses the window's decor view as the root of every lookup, so views anywhere in the
    // activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  public ScenicStatisticsActivity_ViewBinding(final ScenicStatisticsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the quoted
    // field name only appears in that error message.
    target.visitAllTv = Utils.findRequiredViewAsType(source, R.id.act_visit_all, "field 'visitAllTv'", TextView.class);
    target.visitMTv = Utils.findRequiredViewAsType(source, R.id.act_visit_m, "field 'visitMTv'", TextView.class);
    target.visitWTv = Utils.findRequiredViewAsType(source, R.id.act_visit_w, "field 'visitWTv'", TextView.class);
    target.allOrderTv = Utils.findRequiredViewAsType(source, R.id.act_order_all, "field 'allOrderTv'", TextView.class);
    target.wOrderTv = Utils.findRequiredViewAsType(source, R.id.act_order_w, "field 'wOrderTv'", TextView.class);
    target.mOrderTv = Utils.findRequiredViewAsType(source, R.id.act_order_m, "field 'mOrderTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_order_num_layout, "method 'onClick'");
    actOrderNumLayoutView = view;
    // Both layouts forward to the same target.onClick, so the activity must tell them apart by the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_visit_num_layout, "method 'onClick'");
    actVisitNumLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ScenicStatisticsActivity target = this.target;
    // The target is set to null right after this check, so a second unbind call throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visitAllTv = null;
    target.visitMTv = null;
    target.visitWTv = null;
    target.allOrderTv = null;
    target.wOrderTv = null;
    target.mOrderTv = null;

    // Removing the listeners drops the anonymous listener objects, which hold a reference to the
    // activity.
    actOrderNumLayoutView.setOnClickListener(null);
    actOrderNumLayoutView = null;
    actVisitNumLayoutView.setOnClickListener(null);
    actVisitNumLayoutView = null;
  }
}
