package com.evvalio.lvying.widget.pulltorefresh.header;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A refresh header picture that follows the pull ({@link #setPercent}, {@link #offsetTopAndBottom})
 * and animates while refreshing ({@link Animatable}).
 */
public abstract class BaseRefreshDrawable extends Drawable implements Animatable {

    /** How far the header is pulled: 0 closed, 1 at the refresh point, more beyond it. */
    public abstract void setPercent(float percent, boolean invalidate);

    /** Moves the picture with the header by {@code offset} px. */
    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
