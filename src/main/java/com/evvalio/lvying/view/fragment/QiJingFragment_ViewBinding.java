/*
 * Binds QiJingFragment's list, search layout and title bar by id, and sends clicks on the search
 * layout to its onClick through a debouncing listener that ignores rapid repeat taps; unbind
 * clears those fields and detaches the listener.
 */
package com.evvalio.lvying.view.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.AutoAdaptHeaderViewGroup;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

public class QiJingFragment_ViewBinding implements Unbinder {
    private QiJingFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View searchLayoutView;

    public QiJingFragment_ViewBinding(final QiJingFragment target, View source) {
        this.target = target;

        View view;
        // A missing view makes the required lookup throw IllegalStateException, with the quoted
        // text naming the field.
        target.rvQijing = Utils.findRequiredViewAsType(source, R.id.rv_qijing, "field 'rvQijing'", EasyRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.frg_qj_search_layout, "field 'topLayout' and method 'onClick'");
        target.topLayout = Utils.castView(view, R.id.frg_qj_search_layout, "field 'topLayout'", LinearLayout.class);
        searchLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.frg_qj_bar, "field 'titleBar'", AutoAdaptHeaderViewGroup.class);
    }

    /**
     * Because target is nulled before the fields are cleared, a second call throws instead of
     * running twice.
     */
    @Override
    public void unbind() {
        QiJingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvQijing = null;
        target.topLayout = null;
        target.titleBar = null;

        searchLayoutView.setOnClickListener(null);
        searchLayoutView = null;
    }
}
