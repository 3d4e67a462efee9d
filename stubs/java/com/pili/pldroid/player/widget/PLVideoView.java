// Stand-in for com.pili.pldroid.player.widget.PLVideoView (PLDroidPlayer, not served here): a video
// view on the platform MediaPlayer (see PLBaseVideoView) that drives an IMediaController (play/pause,
// seek bar): the controller gets this view as its MediaPlayerControl, is enabled and shown once the
// video is prepared, and a tap on the video toggles it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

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
    }

    /**
     * A touch toggles the controller. As in the real player, the view does not keep the touch, so a
     * layer that holds the video (the subtitle editor's TextEditLayout) still gets the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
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
