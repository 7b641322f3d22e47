// Local replacement of SmartRefreshLayout 1.0.4's RefreshLayout: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/** The refresh layout as the listeners see it. */
public interface RefreshLayout {
    ViewGroup getLayout();

    void finishRefresh();

    void finishLoadmore();

    boolean autoRefresh();
}
