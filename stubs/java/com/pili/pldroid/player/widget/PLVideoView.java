// Stand-in for com.pili.pldroid.player.widget.PLVideoView (PLDroidPlayer, not served here): a video
// view on the platform MediaPlayer (see PLBaseVideoView) that drives an IMediaController (play/pause,
// seek bar): the controller gets this view as its MediaPlayerControl, is enabled and shown once the
// video is prepared, and a tap on the video toggles it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pili.pldroid.player.IMediaController;

public class PLVideoView extends PLBaseVideoView {
    private IMediaController mediaController;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController == null) return;
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }
            }
        });
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(getDuration() > 0);
        }
    }

    @Override
    protected void onVideoPrepared() {
        if (mediaController != null) {
            mediaController.setEnabled(true);
            mediaController.show();
        }
    }
}
