// Local replacement of SmartRefreshLayout 1.0.4's ClassicsFooter: a text line telling the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class ClassicsFooter extends TextView {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setTextSize(14);
        onStateChanged(ClassicsHeader.STATE_IDLE);
    }

    /** Called by SmartRefreshLayout as the pull moves between states (ClassicsHeader.STATE_*). */
    public void onStateChanged(int state) {
        setText(state == ClassicsHeader.STATE_RELEASE ? "释放立即加载" : state == ClassicsHeader.STATE_WORKING ? "正在加载…"
                : state == ClassicsHeader.STATE_DONE ? "加载完成" : "上拉加载更多");
    }
}
