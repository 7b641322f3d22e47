// Local replacement of SmartRefreshLayout 1.0.4's ClassicsHeader: a text line telling the refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public static final int STATE_IDLE = 0, STATE_RELEASE = 1, STATE_WORKING = 2, STATE_DONE = 3;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setTextSize(14);
        onStateChanged(STATE_IDLE);
    }

    /** Called by SmartRefreshLayout as the pull moves between states. */
    public void onStateChanged(int state) {
        setText(state == STATE_RELEASE ? "释放立即刷新" : state == STATE_WORKING ? "正在刷新…"
                : state == STATE_DONE ? "刷新完成" : "下拉可以刷新");
    }
}
