// Stand-in for com.pili.pldroid.player.widget.PLVideoTextureView (PLDroidPlayer, not served here): a
// video view on the platform MediaPlayer (see PLBaseVideoView).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PLVideoTextureView extends PLBaseVideoView {

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
