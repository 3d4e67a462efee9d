/*
 * Connects TemplateListFragment to its list view: the constructor finds rv_moban in the given root
 * view and stores it in rvMoban, and unbind clears that field.
 */
package com.evvalio.lvying.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

public class TemplateListFragment_ViewBinding implements Unbinder {
  private TemplateListFragment target;

  public TemplateListFragment_ViewBinding(TemplateListFragment target, View source) {
    this.target = target;

    // Fails with an exception if source has no view with this id.
    target.rvMoban = Utils.findRequiredViewAsType(source, R.id.rv_moban, "field 'rvMoban'", EasyRecyclerView.class);
  }

  @Override
  public void unbind() {
    TemplateListFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMoban = null;
  }
}
