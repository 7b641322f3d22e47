package com.belmeno.mgpa.deviceid.util;

import android.util.Log;

/**
 * Log helper for the device-id readers.
 */
public class DeviceIdLog {
    private static final String TAG = "DeviceID";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void b(String msg) {
        Log.i(TAG, msg);
    }
}
