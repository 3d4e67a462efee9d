package com.evvalio.lvying.widget.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Non-generic base of {@link BaseViewHolder}. The view lookup lives here, not in the generic
 * class, so that holders extending the raw BaseViewHolder still get {@code <T extends View> T $()}
 * (on a raw type javac erases the generic methods declared in the generic class itself).
 */
public abstract class AbsViewHolder extends RecyclerView.ViewHolder {

    public AbsViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
