/*
 * Checks whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException counts as not installed.
 */
package com.belmeno.mgpa.deviceid.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    /**
     * Whether the package is installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
