package com.evvalio.lvying.widget.pulltorefresh;

import android.view.View;

/**
 * The usual pull rule: the header may be pulled down while the content is scrolled to its top.
 * Subclasses say what a refresh does in {@link #onRefreshBegin(PtrFrameLayout)}.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }
}
