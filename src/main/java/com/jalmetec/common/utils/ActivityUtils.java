package com.jalmetec.common.utils;

import android.app.Activity;

/**
 * Every getInstance call returns this one instance, created when the class loads; it holds no
 * state.
 */
public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Finishes the activity unless it is already finishing.
     */
    public void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
