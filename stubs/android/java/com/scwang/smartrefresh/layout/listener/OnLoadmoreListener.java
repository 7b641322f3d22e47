// Local replacement of SmartRefreshLayout 1.0.4's OnLoadmoreListener ("Loadmore" spelling of 1.0.4).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
