// Stand-in for com.zhy.view.flowlayout.TagFlowLayout (FlowLayout by hongyangAndroid, not served here):
// a FlowLayout of tags from a TagAdapter. Tapping a tag toggles its selection (the tag view's
// "selected" state, for selector backgrounds) within setMaxSelectCount (1: picking another tag moves
// the selection; -1: no limit; 0: nothing is selectable) and then calls OnTagClickListener.onTagClick,
// so getSelectedList() already reflects the tap.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnTagClickListener onTagClickListener;
    private final SparseArray<View> tagViews = new SparseArray<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
        if (count >= 0) {
            while (selected.size() > count) {
                Iterator<Integer> it = selected.iterator();
                int pos = it.next();
                it.remove();
                markSelected(pos, false);
            }
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** Shows the adapter's tags; the selection starts empty. */
    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        selected.clear();
        tagViews.clear();
        removeAllViews();
        if (adapter != null) {
            bind(adapter);
        }
    }

    private <T> void bind(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            if (tag == null) continue;
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            tagViews.put(position, tag);
            addView(tag);
        }
    }

    /** Positions of the selected tags, in the order they were picked. */
    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(selected);
    }

    private void toggle(View view, int position) {
        if (selected.remove(position)) {
            view.setSelected(false);
            return;
        }
        if (maxSelectCount == 0) return;
        if (maxSelectCount == 1) {
            for (int p : selected) markSelected(p, false);
            selected.clear();
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            return;
        }
        selected.add(position);
        view.setSelected(true);
    }

    private void markSelected(int position, boolean on) {
        View view = tagViews.get(position);
        if (view != null) {
            view.setSelected(on);
        }
    }
}
