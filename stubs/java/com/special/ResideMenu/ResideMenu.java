// Stand-in for com.special.ResideMenu.ResideMenu (ResideMenu library by SpecialCyCi, not served here).
// The app only passes it around as a type (always null), so it is a plain container view.
package com.special.ResideMenu;

import android.content.Context;
import android.widget.FrameLayout;

public class ResideMenu extends FrameLayout {

    public ResideMenu(Context context) {
        super(context);
    }
}
