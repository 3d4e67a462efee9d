/*
 * Binds MyCreationActivity's fields to views under a root view: recyclerView, tvCreationTItle and
 * tvSelected, with tvSelected's clicks sent to onClick through a debouncing listener. The
 * one-argument constructor uses the window's decor view as the root, so it must run after
 * setContentView. Each lookup is required and fails if the id is missing. unbind clears the fields
 * and the listener and may run once; a second call throws IllegalStateException.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

public class MyCreationActivity_ViewBinding implements Unbinder {
  private MyCreationActivity target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View tvSelectedView;

  public MyCreationActivity_ViewBinding(MyCreationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyCreationActivity_ViewBinding(final MyCreationActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle, "field 'recyclerView'", EasyRecyclerView.class);
    target.tvCreationTItle = Utils.findRequiredViewAsType(source, R.id.tv_creation_title, "field 'tvCreationTItle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_selected, "field 'tvSelected' and method 'onClick'");
    target.tvSelected = Utils.castView(view, R.id.tv_selected, "field 'tvSelected'", TextView.class);
    tvSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MyCreationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvCreationTItle = null;
    target.tvSelected = null;

    tvSelectedView.setOnClickListener(null);
    tvSelectedView = null;
  }
}
