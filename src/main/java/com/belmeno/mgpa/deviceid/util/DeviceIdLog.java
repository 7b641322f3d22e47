/*
 * Static wrappers over android.util.Log that file every device-id message under the single tag
 * DeviceID for filtering.
 */
package com.belmeno.mgpa.deviceid.util;

import android.util.Log;

/**
 * Log helper for the device-id readers.
 */
public class DeviceIdLog {
    private static final String TAG = "DeviceID";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
