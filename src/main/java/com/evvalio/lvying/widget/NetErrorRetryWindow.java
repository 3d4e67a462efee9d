/*
 * Shows a full-width popup with an image and a message for a failed load. Tapping anywhere on it
 * dismisses it and calls the retry listener. Taps are debounced by one second. Each show override
 * skips displaying the window when the context is null or is an Activity that is finishing.
 */
package com.evvalio.lvying.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;

public class NetErrorRetryWindow extends PopupWindow implements View.OnClickListener {

    private View view;
    private Context context;
    private TextView tvEmpty;
    private ImageView ivEmpty;
    private RetryListener listener;
    /**
     * Time of the last accepted tap. It is seeded at construction, so taps in the first second
     * after creation are ignored as well.
     */
    private long lastClick;

    public NetErrorRetryWindow(Context context) {
        super(context);
        lastClick = System.currentTimeMillis();
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.cmm_empty_layout, null, false);
        tvEmpty = view.findViewById(R.id.tv_empty);
        ivEmpty = view.findViewById(R.id.iv_empty);
        setContentView(view);
        view.setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the screen height minus the status bar and action bar heights.
        setHeight(DisplayUtil.getScreenHeight(context) - DisplayUtil.getStatusBarHeight(context) - DisplayUtil.getActionBarSize(context));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.shareDialogAnimation);
    }

    public void setText(String msg) {
        tvEmpty.setText(msg);
    }

    public void setTextRes(int msg) {
        tvEmpty.setText(msg);
    }


    public void setImageRes(int res) {
        ivEmpty.setImageResource(res);
    }

    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap within 1000 ms of the previous accepted one, for example at 600 ms, is dropped;
        // the timestamp is updated only after an accepted tap has run.
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return;
        }
        dismiss();
        if (listener != null)
            listener.onClick();
        lastClick = System.currentTimeMillis();
    }


    @Override
    public void showAsDropDown(View anchor) {
        if (context == null)
            return;
        // Showing a popup for a finishing activity would attach it to a window that is going away,
        // so the call is skipped instead.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (context == null)
            return;
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (context == null)
            return;
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (context == null)
            return;
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setBackgroundColor(int color) {
        // Colours the content view itself, over the transparent popup background set in the
        // constructor.
        view.setBackgroundColor(color);
    }

    public interface RetryListener {
        void onClick();
    }
}
