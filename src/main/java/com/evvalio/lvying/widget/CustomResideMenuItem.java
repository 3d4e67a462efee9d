/*
 * Subclasses the ResideMenu item and forwards each of its three constructors unchanged, adding no
 * behaviour of its own.
 */
package com.evvalio.lvying.widget;

import android.content.Context;

import com.special.ResideMenu.ResideMenuItem;

public class CustomResideMenuItem extends ResideMenuItem{

    public CustomResideMenuItem(Context context) {
        super(context);
    }

    public CustomResideMenuItem(Context context, int icon, int title) {
        super(context, icon, title);
    }

    public CustomResideMenuItem(Context context, int icon, String title) {
        super(context, icon, title);
    }
}
