// Stand-in for com.lzy.widget.HeaderScrollHelper (HeaderViewPager library by jeasonlzy, not served here).
// Only what the app uses: the ScrollableContainer interface and the "is the content at its top" test
// HeaderViewPager needs.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    /** A page that hands HeaderViewPager the view that scrolls inside it (usually a RecyclerView). */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /** The scrollable view of the current container, or null when there is none yet. */
    public View getScrollableView() {
        return container == null ? null : container.getScrollableView();
    }

    /** True when the content cannot scroll further up (or there is no content): the header may come back. */
    public boolean isTop() {
        View v = getScrollableView();
        return v == null || !v.canScrollVertically(-1);
    }
}
