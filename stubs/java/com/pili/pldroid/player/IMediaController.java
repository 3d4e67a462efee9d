// Stand-in for com.pili.pldroid.player.IMediaController (PLDroidPlayer, not served here).
// The controller view the app writes (utils.MediaController) implements this; PLVideoView hands it a
// MediaPlayerControl to drive play/pause/seek and to read the position (all times in milliseconds).
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {

    interface MediaPlayerControl {
        void start();

        void pause();

        /** Duration in ms, 0 before the video is prepared. */
        long getDuration();

        /** Current position in ms. */
        long getCurrentPosition();

        void seekTo(long ms);

        boolean isPlaying();
    }

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeoutMs);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View anchor);
}
