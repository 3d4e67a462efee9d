/*
 * A count stepper whose value is kept between minVal and maxVal (0 to 999) by the add and sub
 * icons and starts at 1. onClick steps the value, updates the text, notifies the listener and
 * swaps the icons to their disabled forms at the limits. setVal writes a value directly.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;

public class CountAddSubView extends LinearLayout {
    @BindView(R.id.iv_sub)
    ImageView ivSub;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_count)
    TextView tvCount;

    public CountAddSubView(Context context) {
        super(context);
        init(context);


    }

    public CountAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CountAddSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        inflate(context, R.layout.layout_count_add_sub, this);
        // ButterKnife binds the fields and the click handler against the children just inflated,
        // so it must run after inflate.
        ButterKnife.bind(this, this);
    }

    /**
     * val holds the count; tvCount shows it only after a click or setVal writes it.
     */
    int val = 1;

    int maxVal = 999;
    int minVal = 0;

    @OnClick({R.id.iv_add, R.id.iv_sub})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_add) {
            // For example, at 998 a tap on add gives 999, equal to maxVal, so the add icon turns
            // disabled; below the maximum the sub icon is re-enabled because the value has just
            // left minVal.
            if (val < maxVal) {
                val++;
                tvCount.setText(val + "");
                if (listener != null)
                    listener.onValChange(val);
                if (val == maxVal)
                    ivAdd.setImageResource(R.mipmap.add_disable);
                else
                    ivSub.setImageResource(R.mipmap.sub);
            } else {
                // A tap at the maximum changes nothing and does not call the listener.
                ivAdd.setImageResource(R.mipmap.add_disable);
            }
        } else if (id == R.id.iv_sub) {
            // For example, at 1 a tap on sub gives 0, equal to minVal, so the sub icon turns
            // disabled; otherwise the add icon is re-enabled.
            if (val > minVal) {
                val--;
                tvCount.setText(val + "");
                if (listener != null)
                    listener.onValChange(val);
                if (val == minVal)
                    ivSub.setImageResource(R.mipmap.sub_disable);
                else
                    ivAdd.setImageResource(R.mipmap.add);

            } else {
                ivSub.setImageResource(R.mipmap.sub_disable);
            }
        }
    }

    /**
     * Sets the value without calling the listener or checking the range; the icons follow it.
     */
    public void setVal(int v) {
        val = v;
        this.tvCount.setText(v + "");
        // Out-of-range values are kept as given: setVal(1200) disables add, and a later tap on sub
        // steps down to 1199.
        ivSub.setImageResource(v <= minVal ? R.mipmap.sub_disable : R.mipmap.sub);
        ivAdd.setImageResource(v >= maxVal ? R.mipmap.add_disable : R.mipmap.add);
    }

    onValListener listener;

    public void setListener(onValListener listener) {
        this.listener = listener;
    }

    public interface onValListener {
        void onValChange(int val);
    }
}
