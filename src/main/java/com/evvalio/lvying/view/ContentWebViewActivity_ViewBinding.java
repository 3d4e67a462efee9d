/*
 * Wires ContentWebViewActivity's share button: it finds the view, stores it in btnShareImg and
 * routes its clicks to the activity's onClick, and unbind clears the field and detaches the
 * listener.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;

public class ContentWebViewActivity_ViewBinding implements Unbinder {
  private ContentWebViewActivity target;

  /**
   * Kept separately so unbind can still remove the click listener after the target reference is
   * cleared.
   */
  private View btnShareView;

  public ContentWebViewActivity_ViewBinding(ContentWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContentWebViewActivity_ViewBinding(final ContentWebViewActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_title_bar_share, "field 'btnShareImg' and method 'onClick'");
    target.btnShareImg = Utils.castView(view, R.id.btn_title_bar_share, "field 'btnShareImg'", ImageView.class);
    btnShareView = view;
    // DebouncingOnClickListener drops repeated clicks within the same frame, so rapid taps do not
    // open several share dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ContentWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnShareImg = null;

    btnShareView.setOnClickListener(null);
    btnShareView = null;
  }
}
