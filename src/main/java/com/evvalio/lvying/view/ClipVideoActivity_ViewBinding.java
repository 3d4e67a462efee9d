/*
 * Binds ClipVideoActivity's video player, its container, the thumbnail strip and the thumbnail
 * view from the window's view tree, and clears those fields again on unbind.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.ThumbnailView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class ClipVideoActivity_ViewBinding implements Unbinder {
  private ClipVideoActivity target;

  public ClipVideoActivity_ViewBinding(ClipVideoActivity target) {
    // Uses the activity's decor view as the root under which the bound views are searched for.
    this(target, target.getWindow().getDecorView());
  }

  public ClipVideoActivity_ViewBinding(ClipVideoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the requested
    // class, so a layout change must keep these ids and types.
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", PLVideoTextureView.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    target.llThumbnail = Utils.findRequiredViewAsType(source, R.id.ll_thumbnail, "field 'llThumbnail'", LinearLayout.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnailView, "field 'thumbnailView'", ThumbnailView.class);
  }

  @Override
  public void unbind() {
    ClipVideoActivity target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
    target.rlVideo = null;
    target.llThumbnail = null;
    target.thumbnailView = null;
  }
}
