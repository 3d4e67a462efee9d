/*
 * Connects ScenicSearchActivity to its layout for ButterKnife. It stores the two date fields and
 * the query button in their fields. Both date fields and the template field send taps to onClick,
 * and the query button sends taps to onBtnQuery, each through a debouncing listener. unbind clears
 * every field and listener it set and can run only once.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;

public class ScenicSearchActivity_ViewBinding implements Unbinder {
  private ScenicSearchActivity target;

  private View tvDateStartView;

  private View tvDateEndView;

  private View btnQueryView;

  private View actSsProView;

  @UiThread
  public ScenicSearchActivity_ViewBinding(ScenicSearchActivity target) {
    // The decor view is the root for every lookup below.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScenicSearchActivity_ViewBinding(final ScenicSearchActivity target, View source) {
    this.target = target;

    View view;
    // The same view serves as both a bound field and a click source, so it is looked up once and
    // then cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_date_start, "field 'tvDateStart' and method 'onClick'");
    target.tvDateStart = Utils.castView(view, R.id.tv_date_start, "field 'tvDateStart'", TextView.class);
    tvDateStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_date_end, "field 'tvDateEnd' and method 'onClick'");
    target.tvDateEnd = Utils.castView(view, R.id.tv_date_end, "field 'tvDateEnd'", TextView.class);
    tvDateEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_query, "field 'btnQuery' and method 'onBtnQuery'");
    target.btnQuery = Utils.castView(view, R.id.btn_query, "field 'btnQuery'", Button.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnQuery(p0);
      }
    });
    // The template field is only a click source, so no field is assigned.
    view = Utils.findRequiredView(source, R.id.act_ss_pro, "method 'onClick'");
    actSsProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenicSearchActivity target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields this binding set, so the activity holds no views after unbinding.
    target.tvDateStart = null;
    target.tvDateEnd = null;
    target.btnQuery = null;

    // Each listener is removed before its reference is dropped, so no view keeps the activity
    // reachable.
    tvDateStartView.setOnClickListener(null);
    tvDateStartView = null;
    tvDateEndView.setOnClickListener(null);
    tvDateEndView = null;
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
    actSsProView.setOnClickListener(null);
    actSsProView = null;
  }
}
