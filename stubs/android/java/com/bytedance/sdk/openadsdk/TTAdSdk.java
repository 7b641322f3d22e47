// Stand-in for the Pangle ad SDK's TTAdSdk (the ad service is not rebuilt): init and start always succeed.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Answers success on the main looper once init has run, fail(4000, ...) otherwise. */
    public static void start(final Callback callback) {
        final boolean ok = config != null;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (ok) callback.success();
                else callback.fail(4000, "TTAdSdk.init was not called");
            }
        });
    }

    public static TTAdConfig getConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
