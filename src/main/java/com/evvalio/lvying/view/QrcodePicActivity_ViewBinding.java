/*
 * Binds QrcodePicActivity's ivQrcode to the iv_qrcode view, looked up by default from the
 * activity's decor view, and releases it on unbind.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;

public class QrcodePicActivity_ViewBinding implements Unbinder {
  private QrcodePicActivity target;

  public QrcodePicActivity_ViewBinding(QrcodePicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QrcodePicActivity_ViewBinding(QrcodePicActivity target, View source) {
    this.target = target;

    target.ivQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
  }

  @Override
  public void unbind() {
    QrcodePicActivity target = this.target;
    // A second unbind throws, since the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivQrcode = null;
  }
}
