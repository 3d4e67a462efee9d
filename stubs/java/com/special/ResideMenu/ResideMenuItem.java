// Stand-in for com.special.ResideMenu.ResideMenuItem (ResideMenu library by SpecialCyCi, not served
// here): one row of the side menu, an icon followed by a title.
package com.special.ResideMenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvTitle;

    public ResideMenuItem(Context context) {
        super(context);
        init(context);
    }

    public ResideMenuItem(Context context, int icon, int title) {
        super(context);
        init(context);
        ivIcon.setImageResource(icon);
        tvTitle.setText(title);
    }

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        init(context);
        ivIcon.setImageResource(icon);
        tvTitle.setText(title);
    }

    /**
     * Builds the icon-and-title row in code, whereas the library's item inflates its own layout
     * resource for it.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(10);
        setPadding(pad, pad, pad, pad);
        ivIcon = new ImageView(context);
        addView(ivIcon, new LayoutParams(dp(30), dp(30)));
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        addView(tvTitle, lp);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
