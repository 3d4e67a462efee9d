// Stand-in for com.pili.pldroid.player.AVOptions (PLDroidPlayer, not served here): a bag of player
// options. The platform MediaPlayer behind the stand-in views chooses its decoder itself, so the values
// are only kept.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    /** Decoder choice: 0 software, 1 hardware, 2 automatic. */
    public static final String KEY_MEDIACODEC = "mediacodec";

    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
