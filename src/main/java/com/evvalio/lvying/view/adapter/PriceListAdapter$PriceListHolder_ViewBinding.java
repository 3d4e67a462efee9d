/*
 * Fills the seven view fields of a PriceListAdapter.PriceListHolder from its item view by id,
 * including the CountAddSubView stepper and the checkbox, and sets them back to null on unbind.
 * Each lookup throws if the id is missing or the view has another type. No listeners are attached
 * here; the holder sets its own on each bind. unbind can run once, and a second call throws
 * because the target is already cleared.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.CountAddSubView;
import com.facebook.drawee.view.SimpleDraweeView;

public class PriceListAdapter$PriceListHolder_ViewBinding implements Unbinder {
  private PriceListAdapter.PriceListHolder target;

  public PriceListAdapter$PriceListHolder_ViewBinding(PriceListAdapter.PriceListHolder target,
      View source) {
    this.target = target;

    // The quoted text only names the field in the error message that a failed lookup produces.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.tv_no, "field 'tvNo'", TextView.class);
    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", SimpleDraweeView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.countAddSubView = Utils.findRequiredViewAsType(source, R.id.count_add_sub, "field 'countAddSubView'", CountAddSubView.class);
    target.cbxCheck = Utils.findRequiredViewAsType(source, R.id.cbx_check, "field 'cbxCheck'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PriceListAdapter.PriceListHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvPrice = null;
    target.tvNo = null;
    target.ivImg = null;
    target.tvSize = null;
    target.countAddSubView = null;
    target.cbxCheck = null;
  }
}
