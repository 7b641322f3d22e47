// Local replacement of KLog's KLog: only the members this app calls, passed on to android.util.Log.
package com.socks.library;

import android.util.Log;

public final class KLog {
    private static boolean showLog = true;
    private static String globalTag = "KLog";

    private KLog() {
    }

    /** Sets whether lines below error level are written and the tag every line carries. */
    public static void init(boolean isShowLog, String tag) {
        showLog = isShowLog;
        if (tag != null && tag.length() > 0) globalTag = tag;
    }

    /** Errors are written even when init(false, ...) turned logging off. */
    public static void e(Object msg) {
        // Unlike KLog, this ignores showLog.
        Log.e(globalTag, String.valueOf(msg));
    }
}
