/*
 * Connects SubTItleEditActivity's six view fields and its two click targets to views found under a
 * root view, and undoes this in unbind. The one-argument constructor uses the window's decor view
 * as the root. tv_add and btn_sure both call target.onClick through debouncing listeners. unbind
 * clears the fields and listeners and may run only once.
 */
package com.evvalio.lvying.view;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.MediaController;
import com.evvalio.lvying.widget.TextEditLayout;
import com.evvalio.lvying.widget.ThumbnailView;
import com.pili.pldroid.player.widget.PLVideoView;

public class SubTItleEditActivity_ViewBinding implements Unbinder {
    private SubTItleEditActivity target;

    private View tvAddView;
    private View btnSureView;

    public SubTItleEditActivity_ViewBinding(SubTItleEditActivity target) {
        // The whole window is searched, so the activity's content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    public SubTItleEditActivity_ViewBinding(final SubTItleEditActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at once if the id is missing or the view has another type; the string
        // names the field in that error.
        target.editLayout = Utils.findRequiredViewAsType(source, R.id.text_edit_layout, "field 'editLayout'", TextEditLayout.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", PLVideoView.class);
        target.mediaController = Utils.findRequiredViewAsType(source, R.id.media, "field 'mediaController'", MediaController.class);
        target.etZhimu = Utils.findRequiredViewAsType(source, R.id.et_zhimu, "field 'etZhimu'", EditText.class);
        target.llThumbnail = Utils.findRequiredViewAsType(source, R.id.ll_thumbnail, "field 'llThumbnail'", LinearLayout.class);
        target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnailView, "field 'thumbnailView'", ThumbnailView.class);
        view = Utils.findRequiredView(source, R.id.tv_add, "method 'onClick'");
        tvAddView = view;
        // A debouncing listener drops clicks that follow too quickly after the previous one, so a
        // double tap can't add two subtitles or save twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sure, "method 'onClick'");
        btnSureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        SubTItleEditActivity target = this.target;
        // target is nulled below, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editLayout = null;
        target.videoView = null;
        target.mediaController = null;
        target.etZhimu = null;
        target.llThumbnail = null;
        target.thumbnailView = null;

        // The listeners are removed so the views no longer hold references back to the activity.
        tvAddView.setOnClickListener(null);
        tvAddView = null;
        btnSureView.setOnClickListener(null);
        btnSureView = null;
    }
}
