/*
 * Shows a 180 by 90 dp popup with a download progress bar, centred over the activity's content.
 * The size is reapplied every time a content view is set. show centres the window on the first
 * child of the content frame before delegating to the base class.
 */
package com.evvalio.lvying.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.BaseActivity;

public class ProgressDownloadWindow extends BasePopupWindow {

    ProgressBar bar;
    Activity context;

    public ProgressDownloadWindow(BaseActivity context){
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_progress,null);
        bar = view.findViewById(R.id.pb_download);
        setContentView(view);
    }

    @Override
    protected void init(BaseActivity context) {
        super.init(context);
    }

    public void setProgress(int pro){
        if(bar!=null){
            bar.setProgress(pro);
        }
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        setWidth(DisplayUtil.dip2px(contentView.getContext(),180));
        setHeight(DisplayUtil.dip2px(contentView.getContext(),90));
    }

    @Override
    public void show() {
        View parent = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        // With an empty content frame only the base show runs.
        if (parent != null) {
            showAtLocation(parent, Gravity.CENTER,0,0);
        }
        super.show();
    }
}
