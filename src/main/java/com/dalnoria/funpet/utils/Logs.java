/*
 * Thin wrappers over android.util.Log and System.out that print only while isDebug is set.
 */
package com.dalnoria.funpet.utils;

import android.util.Log;

public class Logs {

    /**
     * Compile-time constant, so setting it false lets the compiler drop every logging body; while
     * it is true, every call prints.
     */
    public static final boolean isDebug = true;

    public static void loge(String tag, String text) {
        if (isDebug) {
            Log.e(tag, text);
        }
    }

    public static void logw(String tag, String text) {
        if (isDebug) {
            Log.w(tag, text);
        }
    }

    public static void logv(String tag, String text) {
        if (isDebug) {
            Log.v(tag, text);
        }
    }

    public static void logi(String tag, String text) {
        if (isDebug) {
            Log.i(tag, text);
        }
    }

    public static void prout(String text) {
        if (isDebug) {
            System.out.println(text);
        }
    }

}
