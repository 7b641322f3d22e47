/*
 * Starts loading native express ads as soon as an instance is constructed: the constructor builds
 * an ad slot and hands it, with the caller's listener, to the ad SDK, so results arrive only
 * through that listener.
 */
package com.dalnoria.funpet.utils.advertisement

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dalnoria.funpet.utils.AppUtil

/**
 * 广告工具
 */

class ExpressAdvertisementUtils {

    /**
     * Nothing is kept after construction. adCount is passed through unchanged, the accepted view
     * width is the screen width from AppUtil.measurePhoneWidth run through AppUtil.px2dip, and the
     * image size stays fixed at 640 by 320.
     */
    constructor(context: Activity, adCount: Int, listener: TTAdNative.NativeExpressAdListener) {
        TTAdSdk.getAdManager().createAdNative(context)
                .loadNativeExpressAd(
                        AdSlot.Builder()
                                .setCodeId("YOUR_EXPRESS_AD_CODE_ID")
                                .setSupportDeepLink(true)
                                .setAdCount(adCount)
                                .setExpressViewAcceptedSize(
                                        AppUtil.px2dip(context, AppUtil.measurePhoneWidth(context).toFloat()),
                                        0.0f) // 期望模板广告view的size,单位dp
                                .setImageAcceptedSize(640, 320)
                                .build(), listener)
    }

}
