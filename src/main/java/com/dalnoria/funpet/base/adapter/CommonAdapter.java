package com.dalnoria.funpet.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for one item layout; adds an empty-list constructor and setList.
 */
public abstract class CommonAdapter<T> extends com.zhy.adapter.recyclerview.CommonAdapter<T> {

    public CommonAdapter(Context context, int layoutId) {
        this(context, layoutId, new ArrayList<T>());
    }

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    /** Replaces the items with those of list and redraws. */
    public void setList(List<T> list) {
        List<T> datas = getDatas();
        // Passing the adapter's own list must skip clear(), or the list would be emptied before
        // addAll copies it.
        if (list != datas) {
            datas.clear();
            // A null list leaves the items empty.
            if (list != null) datas.addAll(list);
        }
        notifyDataSetChanged();
    }
}
