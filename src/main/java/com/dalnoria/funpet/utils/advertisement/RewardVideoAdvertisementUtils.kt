/*
 * Requests reward videos from the ad SDK during construction, asking for two ads sized to the
 * phone's measured width and height; the outcome reaches only the supplied listener.
 */
package com.dalnoria.funpet.utils.advertisement

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dalnoria.funpet.utils.AppUtil

class RewardVideoAdvertisementUtils {
    /**
     * The activity both creates the SDK's ad loader and is measured for the screen size; the
     * instance holds no state afterwards.
     */
    constructor(context: Activity, listener: TTAdNative.RewardVideoAdListener) {
        TTAdSdk.getAdManager().createAdNative(context)
                .loadRewardVideoAd(AdSlot.Builder()
                        .setCodeId("YOUR_REWARD_VIDEO_AD_CODE_ID")
                        .setSupportDeepLink(true)
                        .setAdCount(2)
                        .setImageAcceptedSize(AppUtil.measurePhoneWidth(context), AppUtil.measurePhoneHeight(context))
                        .setOrientation(1)
                        .setMediaExtra("media_extra")
                        .build(), listener)
    }
}
