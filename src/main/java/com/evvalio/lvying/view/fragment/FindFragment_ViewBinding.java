/*
 * Binds the fragment's views for ButterKnife. The constructor looks up each id in the inflated
 * layout and assigns the fragment's fields. It routes clicks on the search text and the three
 * buttons to the fragment's onClick through debouncing listeners. The clicked views are kept in
 * fields so that unbind can detach their listeners. unbind then clears every bound field and can
 * run only once per binding.
 */
package com.evvalio.lvying.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.widget.AutoAdaptHeaderViewGroup;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.lzy.widget.HeaderViewPager;
import com.zhy.view.flowlayout.TagFlowLayout;

public class FindFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the bindings as already
     * released.
     */
    private FindFragment target;

    /**
     * Held only so unbind can remove their click listeners; the three buttons have no field in the
     * fragment.
     */
    private View scanView;
    private View mcrofilmButtonView;
    private View shortVideoButtonView;
    private View courseButtonView;

    public FindFragment_ViewBinding(FindFragment target, View source) {
        this.target = target;

        // The required lookups throw with the quoted description when an id is missing from the
        // layout, so a layout change fails at bind time.
        target.scrollableLayout = Utils.findRequiredViewAsType(source, R.id.scrollableLayout, "field 'scrollableLayout'", HeaderViewPager.class);
        // The search text is both a field and a click source, so it is fetched once and then cast
        // for the field.
        View view = Utils.findRequiredView(source, R.id.tv_search, "field 'scanTextView' and method 'onClick'");
        target.scanTextView = Utils.castView(view, R.id.tv_search, "field 'scanTextView'", TextView.class);
        scanView = view;
        // The debouncing listener drops a rapid second click, so a double tap starts only one
        // screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.tempTable = Utils.findRequiredViewAsType(source, R.id.temp_table, "field 'tempTable'", EasyRecyclerView.class);
        target.autoAdaptHeaderViewGroup = Utils.findRequiredViewAsType(source, R.id.autoAdaptHeaderViewGroup, "field 'autoAdaptHeaderViewGroup'", AutoAdaptHeaderViewGroup.class);
        target.hotSearchLayout = Utils.findRequiredViewAsType(source, R.id.hot_search_layout, "field 'hotSearchLayout'", TagFlowLayout.class);
        target.exclusiveMcrofilmTable = Utils.findRequiredViewAsType(source, R.id.exclusive_mcrofilm_table, "field 'exclusiveMcrofilmTable'", EasyRecyclerView.class);
        target.recommendedShortVideoTable = Utils.findRequiredViewAsType(source, R.id.recommended_short_video_table, "field 'recommendedShortVideoTable'", EasyRecyclerView.class);
        // The buttons are bound for clicks only, and they share the same onClick, which tells them
        // apart by view id.
        view = Utils.findRequiredView(source, R.id.button_mcrofilm, "method 'onClick'");
        mcrofilmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_short_vide, "method 'onClick'");
        shortVideoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_course, "method 'onClick'");
        courseButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        FindFragment target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before the fields so the binding counts as released even while
        // clearing is in progress.
        this.target = null;

        target.scrollableLayout = null;
        target.scanTextView = null;
        target.tempTable = null;
        target.autoAdaptHeaderViewGroup = null;
        target.hotSearchLayout = null;
        target.exclusiveMcrofilmTable = null;
        target.recommendedShortVideoTable = null;

        // Removing the listeners drops their reference to the fragment, so the views no longer
        // forward clicks to it.
        scanView.setOnClickListener(null);
        scanView = null;

        mcrofilmButtonView.setOnClickListener(null);
        mcrofilmButtonView = null;

        shortVideoButtonView.setOnClickListener(null);
        shortVideoButtonView = null;

        courseButtonView.setOnClickListener(null);
        courseButtonView = null;
    }
}
