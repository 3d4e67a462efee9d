/*
 * Connects ScenicListActivity to its layout for ButterKnife. It finds the list view and stores it
 * in recycle, and sends taps on the date button to onClick through a debouncing listener. unbind
 * undoes each step and can run only once.
 */
package com.evvalio.lvying.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

public class ScenicListActivity_ViewBinding implements Unbinder {
  private ScenicListActivity target;

  private View actSsBtnDateView;

  @UiThread
  public ScenicListActivity_ViewBinding(ScenicListActivity target) {
    // Uses the window's decor view as the root for all id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScenicListActivity_ViewBinding(final ScenicListActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup, so binding fails with an error naming the field if the layout has no such
    // id.
    target.recycle = Utils.findRequiredViewAsType(source, R.id.rv_ss_list, "field 'recycle'", EasyRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.act_ss_btn_date, "method 'onClick'");
    // Kept only so unbind can remove the listener later.
    actSsBtnDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenicListActivity target = this.target;
    // A second unbind call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycle = null;

    // Removing the listener drops the view's reference to the activity.
    actSsBtnDateView.setOnClickListener(null);
    actSsBtnDateView = null;
  }
}
