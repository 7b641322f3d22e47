/*
 * Loads a splash ad when constructed, with the same slot settings as the reward video request
 * apart from the code id, and passes the caller's timeout straight to the SDK alongside the
 * listener.
 */
package com.dalnoria.funpet.utils.advertisement

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dalnoria.funpet.utils.AppUtil

class SplashAdvertisementUtils {
    /**
     * timeout is not checked here: whatever value is given reaches loadSplashAd unchanged, and
     * results come back through listener.
     */
    constructor(context: Activity, timeout: Int, listener: TTAdNative.SplashAdListener) {
        TTAdSdk.getAdManager().createAdNative(context)
                .loadSplashAd(AdSlot.Builder()
                        .setCodeId("YOUR_SPLASH_AD_CODE_ID")
                        .setImageAcceptedSize(AppUtil.measurePhoneWidth(context), AppUtil.measurePhoneHeight(context))
                        .setSupportDeepLink(true)
                        .setAdCount(2)
                        .setOrientation(1)
                        .setMediaExtra("media_extra")
                        .build(),
                        listener, timeout)
    }
}
