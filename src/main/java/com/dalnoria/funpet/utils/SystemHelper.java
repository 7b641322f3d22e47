package com.dalnoria.funpet.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM apart, for its own status-bar flags.
 */
public class SystemHelper {
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_OTHER = "sys_other";

    public static String getSystem() {
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) return SYS_MIUI;
        if (String.valueOf(Build.DISPLAY).toLowerCase().contains("flyme")) return SYS_FLYME;
        return SYS_OTHER;
    }

    private static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
