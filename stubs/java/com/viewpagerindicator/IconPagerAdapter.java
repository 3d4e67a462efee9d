// Stand-in for com.viewpagerindicator.IconPagerAdapter (ViewPagerIndicator by JakeWharton, not served
// here): a pager adapter that also names an icon for each page's indicator.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource for the indicator of page index (a state list: selected = current page). */
    int getIconResId(int index);

    int getCount();
}
