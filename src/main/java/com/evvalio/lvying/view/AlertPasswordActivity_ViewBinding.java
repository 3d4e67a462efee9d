/*
 * Connects AlertPasswordActivity's fields and click handler to views. The constructors look up the
 * two password fields and the submit button inside a source view, and unbind undoes all of it. The
 * one-argument constructor uses the window's decor view as the source.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;

public class AlertPasswordActivity_ViewBinding implements Unbinder {
  private AlertPasswordActivity target;

  private View viewBtnRegister;

  public AlertPasswordActivity_ViewBinding(AlertPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlertPasswordActivity_ViewBinding(final AlertPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // a different type.
    target.etOldPsw = Utils.findRequiredViewAsType(source, R.id.et_old_psw, "field 'etOldPsw'", EditText.class);
    target.etNewPsw = Utils.findRequiredViewAsType(source, R.id.et_new_psw, "field 'etNewPsw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onClick'");
    viewBtnRegister = view;
    // DebouncingOnClickListener ignores quick repeat clicks before passing a click on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AlertPasswordActivity target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.etOldPsw = null;
    target.etNewPsw = null;

    // Removing the listener drops the button's reference to the activity.
    viewBtnRegister.setOnClickListener(null);
    viewBtnRegister = null;
  }
}
