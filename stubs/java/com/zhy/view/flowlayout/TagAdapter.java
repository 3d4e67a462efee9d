// Stand-in for com.zhy.view.flowlayout.TagAdapter (FlowLayout by hongyangAndroid, not served here):
// the tags shown by a TagFlowLayout; getView makes the view of one tag.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;

    public TagAdapter(T[] datas) {
        this.datas = datas == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(datas));
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
