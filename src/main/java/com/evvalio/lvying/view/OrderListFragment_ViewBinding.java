/*
 * Binds the fragment's recycle field to the required view R.id.rv_moban, found in the given source
 * with type EasyRecyclerView. unbind later nulls both that field and its own target reference.
 */
package com.evvalio.lvying.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

public class OrderListFragment_ViewBinding implements Unbinder {
  private OrderListFragment target;

  public OrderListFragment_ViewBinding(OrderListFragment target, View source) {
    this.target = target;

    target.recycle = Utils.findRequiredViewAsType(source, R.id.rv_moban, "field 'recycle'", EasyRecyclerView.class);
  }

  @Override
  public void unbind() {
    OrderListFragment target = this.target;
    // Because target is nulled below, a second unbind call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycle = null;
  }
}
