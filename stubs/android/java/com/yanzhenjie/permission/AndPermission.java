// Local replacement of AndPermission 1.x's AndPermission: only the members this app calls.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class AndPermission {
    private AndPermission() {
    }

    /** Whether every one of these permissions is granted to the app. */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static Request with(Context context) {
        return new Request(context);
    }
}
