/*
 * Connects TrendsFragment to its views. The constructor finds the QR image and the trends list in
 * the root view, stores them in the fragment's fields and routes QR clicks to onClick; unbind
 * reverses all of this.
 */
package com.evvalio.lvying.view.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

public class TrendsFragment_ViewBinding implements Unbinder {
  private TrendsFragment target;

  private View qrClickView;

  public TrendsFragment_ViewBinding(final TrendsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.frg_trends_qr, "field 'qrImg' and method 'onClick'");
    target.qrImg = Utils.castView(view, R.id.frg_trends_qr, "field 'qrImg'", ImageView.class);
    // Kept so unbind can remove the click listener later.
    qrClickView = view;
    // DebouncingOnClickListener ignores further clicks until its reset runs on the main thread,
    // then forwards each accepted click to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.rvTrends = Utils.findRequiredViewAsType(source, R.id.rv_trends, "field 'rvTrends'", EasyRecyclerView.class);
  }

  @Override
  public void unbind() {
    TrendsFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrImg = null;
    target.rvTrends = null;

    // Clearing the listener drops its reference to the fragment.
    qrClickView.setOnClickListener(null);
    qrClickView = null;
  }
}
