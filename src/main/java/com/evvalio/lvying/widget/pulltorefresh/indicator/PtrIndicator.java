package com.evvalio.lvying.widget.pulltorefresh.indicator;

/**
 * Where the header of a {@link com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout} is: how far
 * it is pulled down (px) and how far it must be pulled to refresh.
 */
public class PtrIndicator {
    private int currentPosY;
    private int headerHeight;
    private boolean underTouch;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public void setCurrentPos(int pos) {
        currentPosY = pos;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    /** The pull that starts a refresh when released: the header's height. */
    public int getOffsetToRefresh() {
        return headerHeight;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    public void setUnderTouch(boolean underTouch) {
        this.underTouch = underTouch;
    }
}
