/*
 * A popup menu anchored to the bottom of the activity. The constructor sets an empty vertical
 * LinearLayout as the content. showMenu rebuilds it with one row per SparseArray entry plus a
 * final cancel row, tags each row with its key and shows the window. onClick dismisses the window
 * and reports the tapped row's key to the listener, except for cancel.
 */
package com.evvalio.lvying.widget;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.view.BaseActivity;

public class CommonSelectWindow extends BasePopupWindow implements View.OnClickListener {
    protected BaseActivity context;
    LinearLayout linearLayout;
    OnClickMenuListener listener;
    /**
     * Because this is the cancel row's tag, a menu key of -1 would be treated as cancel and never
     * reported.
     */
    public static final int TAG_CANCEL = -1;

    public interface OnClickMenuListener {
        void onMenuClick(int index);
    }

    public void setListener(OnClickMenuListener listener) {
        this.listener = listener;
    }

    public CommonSelectWindow(BaseActivity context) {
        super(context);
        this.context = context;
        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        setContentView(linearLayout);
    }

    public void showMenu(SparseArray<String> items) {
        if (items == null)
            return;
        // Clearing the old rows first lets the same window be shown again with new items without
        // collecting duplicates.
        if (linearLayout != null)
            linearLayout.removeAllViews();
        // SparseArray keeps its keys sorted, so rows appear in ascending key order rather than in
        // insertion order.
        for (int i = 0; i < items.size(); i++) {
            int index = items.keyAt(i);
            String title = items.get(index);
            View view = View.inflate(context, R.layout.comm_select_window_item, null);
            view.setOnClickListener(this);
            TextView tv = view.findViewById(R.id.tv_text);
            tv.setText(title);
            view.setTag(index);
            linearLayout.addView(view);
        }

        View view = View.inflate(context, R.layout.comm_select_window_item, null);
        TextView tv = view.findViewById(R.id.tv_text);
        tv.setText(context.getString(R.string.cancel));
        view.setTag(TAG_CANCEL);
        view.setOnClickListener(this);
        linearLayout.addView(view);

        // The anchor is the first child of the activity's content frame; if no content view is
        // set, nothing is shown.
        View v = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        if (v != null) {
            showAtLocation(v, Gravity.BOTTOM, 0, 0);
            show();

        }
    }


    @Override
    public void onClick(View view) {
        dismiss();
        // Unboxes the Integer stored as the row's tag, which is either a menu key or TAG_CANCEL.
        int tag = (int) view.getTag();
        if (tag == TAG_CANCEL) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onMenuClick(tag);
            }
        }
    }
}
