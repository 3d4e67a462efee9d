/*
 * Base popup that dims its BaseActivity while open: show() sets the activity's background alpha to
 * 0.6, and a dismiss listener installed in init restores 1. A listener given to
 * setOnDismissListener is stored and called first instead of replacing that wrapper.
 * setContentView resets the size to WRAP_CONTENT, so subclasses set any fixed size afterwards.
 */
package com.evvalio.lvying.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvalio.lvying.view.BaseActivity;

public class BasePopupWindow extends PopupWindow {
    protected View parent;
    protected OnDismissListener onDismissListener;
    protected BaseActivity activity;


    public BasePopupWindow(BaseActivity context) {
        super(context);
        init(context);
        this.activity = context;
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void init(BaseActivity activity) {
        parent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        setFocusable(true);
        setTouchable(true);
        // A non-null background, together with setOutsideTouchable, lets a touch outside the
        // window dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
               BasePopupWindow.this.activity.setBackgroundAlpha(1f);
            }
        });

    }

    protected void show(){
        activity.setBackgroundAlpha(0.6f);
    }


    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}
