package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's video player: JiaoZi's standard player that starts by itself only on Wi-Fi. On a
 * mobile network it waits on its thumbnail; tapping play then asks first (the player's Wi-Fi
 * dialog).
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the video set with setUp at once when {@code isWifi}; otherwise leaves it ready to
     * play.
     */
    public void startVideo(boolean isWifi) {
        if (isWifi && (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR
                || currentState == CURRENT_STATE_AUTO_COMPLETE)) {
            startVideo();
        }
    }
}
