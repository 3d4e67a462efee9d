// Stand-in for com.pili.pldroid.player.PLOnPreparedListener (PLDroidPlayer, not served here).
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    /** Called on the main thread once the video is ready; preparedTime is how long preparing took, in ms. */
    void onPrepared(int preparedTime);
}
