package com.evvalio.lvying.widget.easyrecyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * Row holder of {@link RecyclerArrayAdapter}. The row is inflated in the constructor, with the
 * parent's context, so subclasses can look up views in their own constructors and initialisers.
 */
public class BaseViewHolder<M> extends AbsViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /** Fills the row; the adapter calls it with the item at the row's position. */
    public void setData(M data) {
    }
}
