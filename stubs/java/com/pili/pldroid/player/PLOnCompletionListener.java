// Stand-in for com.pili.pldroid.player.PLOnCompletionListener (PLDroidPlayer, not served here).
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    /** Called on the main thread when playback reaches the end (not while looping). */
    void onCompletion();
}
