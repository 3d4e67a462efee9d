/*
 * Wires a PriceHistoryListAdapter.OrderViewHolder to its item view: it finds seven views by id,
 * stores them in the holder's fields, and sends clicks on the edit and create-picture buttons to
 * the holder's onClick. Each lookup throws when an id is missing or the view has another type. The
 * two button views are kept in fields so unbind can remove their listeners after clearing the
 * holder. unbind works once and throws if called again.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;

public class PriceHistoryListAdapter$OrderViewHolder_ViewBinding implements Unbinder {
  private PriceHistoryListAdapter.OrderViewHolder target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View btnEditView;

  private View btnCreatePicView;

  public PriceHistoryListAdapter$OrderViewHolder_ViewBinding(
      final PriceHistoryListAdapter.OrderViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.layoutProduct = Utils.findRequiredViewAsType(source, R.id.layout_product, "field 'layoutProduct'", LinearLayout.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    // One lookup serves both the field and the listener, and the cast then checks that the view is
    // a Button.
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onClick'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", Button.class);
    btnEditView = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession. It passes the
    // clicked view to onClick, which tells the two buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_pic, "field 'btnCreatePic' and method 'onClick'");
    target.btnCreatePic = Utils.castView(view, R.id.btn_create_pic, "field 'btnCreatePic'", Button.class);
    btnCreatePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PriceHistoryListAdapter.OrderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrderNo = null;
    target.tvDate = null;
    target.layoutProduct = null;
    target.tvCount = null;
    target.tvPrice = null;
    target.btnEdit = null;
    target.btnCreatePic = null;

    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnCreatePicView.setOnClickListener(null);
    btnCreatePicView = null;
  }
}
