/*
 * Keeps one shared instance that requests ads from the ad SDK and turns the SDK's listener events
 * into the three AdCallback calls. Every show method builds an AdSlot, asks the SDK's TTAdNative
 * for the ad, and attaches the ad's interaction listener before rendering or showing it, so close
 * and error events reach the caller. The reward and interstitial paths share two fields. Each
 * field holds at most one preloaded ad, which a later non-preload call takes and clears; the
 * full-screen and banner paths keep nothing. Before showing an ad, each path checks
 * Activity.isFinishing and reports onAdFinish instead, so a caller waiting on the ad can move on
 * even when it cannot be shown.
 */
package com.dalnoria.funpet.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dalnoria.funpet.ad.AdCallback;
import com.dalnoria.funpet.utils.advertisement.RewardVideoAdvertisementUtils;

import java.util.List;

/**
 * Loads and shows the ad SDK's ads and reports through an AdCallback: onAdLoaded when an ad is
 * ready, onAdFinish when it is closed, onAdError when none can be shown. With preload = true the
 * reward and interstitial ads are only loaded and kept; the next show call with preload = false
 * shows the kept one (or loads one first).
 */
public class AdUtil {

    /**
     * Created on the first getInstance call; the kept ads below live as long as this instance
     * does.
     */
    private static AdUtil instance;

    /**
     * Reward ad stored by a preload call; the next showRewardAd with preload = false takes it and
     * clears it.
     */
    private TTRewardVideoAd rewardAd;
    /**
     * Interstitial stored by a preload call; the next showInterstitialAd with preload = false
     * takes it and clears it.
     */
    private TTNativeExpressAd interstitialAd;

    public static AdUtil getInstance() {
        if (instance == null) {
            instance = new AdUtil();
        }
        return instance;
    }

    /** Full-screen video ad, shown once cached. */
    public void showFullVideoAd(Activity activity, FrameLayout container, AdCallback callback) {
        loadFullScreenAd(activity, "YOUR_FULL_VIDEO_AD_CODE_ID", callback);
    }

    /** Interstitial shown full screen, like the full-screen video. */
    public void showInterstitialFullAd(Activity activity, FrameLayout container, AdCallback callback) {
        loadFullScreenAd(activity, "YOUR_INTERSTITIAL_FULL_AD_CODE_ID", callback);
    }

    private void loadFullScreenAd(final Activity activity, String codeId, final AdCallback callback) {
        // The screen size in pixels goes in as the accepted image size. The ad is reported loaded
        // when its data arrives and is shown later, once the video is cached.
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(AppUtil.measurePhoneWidth(activity), AppUtil.measurePhoneHeight(activity))
                .setOrientation(1)
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logs.loge("AdUtil", "full screen ad error " + code + " " + message);
                callback.onAdError();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // onAdLoaded fires before the video is cached. The interaction listener is set
                // here so it is already attached when onFullScreenVideoCached shows the ad, and a
                // close then reaches onAdFinish.
                callback.onAdLoaded();
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        callback.onAdFinish();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            // Only the overload that receives the ad can show it, so this one does nothing.
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // If the screen is closing by the time the video is cached, the ad is dropped and
                // onAdFinish lets the caller continue as if the ad had been closed.
                if (activity.isFinishing()) {
                    callback.onAdFinish();
                } else {
                    ad.showFullScreenVideoAd(activity);
                }
            }
        });
    }

    /**
     * Interstitial express ad. container is not used: the ad shows in its own window.
     */
    public void showInterstitialAd(final boolean preload, final Activity activity, ViewGroup container, final AdCallback callback) {
        // Serving from the kept ad: the field is cleared before showing so the same ad is not
        // shown twice. On this path the callback gets no onAdLoaded, only the finish or error of
        // the show.
        if (!preload && interstitialAd != null) {
            TTNativeExpressAd ad = interstitialAd;
            interstitialAd = null;
            showInterstitial(ad, activity, callback);
            return;
        }
        // Otherwise a new ad is requested. A preload call also lands here when an ad is already
        // kept, and the new ad replaces the old one.
        TTAdSdk.getAdManager().createAdNative(activity).loadInteractionExpressAd(new AdSlot.Builder()
                .setCodeId("YOUR_INTERSTITIAL_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logs.loge("AdUtil", "interstitial ad error " + code + " " + message);
                callback.onAdError();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result counts as a failure, just like onError.
                if (ads == null || ads.isEmpty()) {
                    callback.onAdError();
                } else if (preload) {
                    // Only the first ad is used, matching setAdCount(1).
                    interstitialAd = ads.get(0);
                    callback.onAdLoaded();
                } else {
                    // A freshly loaded ad reports onAdLoaded before it is rendered, so a later
                    // render failure can follow onAdLoaded with onAdError.
                    callback.onAdLoaded();
                    showInterstitial(ads.get(0), activity, callback);
                }
            }
        });
    }

    private void showInterstitial(final TTNativeExpressAd ad, final Activity activity, final AdCallback callback) {
        // The listener must be attached before render(), because the ad is shown from
        // onRenderSuccess, not by the caller.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                callback.onAdFinish();
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                callback.onAdError();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A finished activity gets onAdFinish instead of the ad, the same rule as the
                // full-screen path.
                if (activity.isFinishing()) {
                    callback.onAdFinish();
                } else {
                    ad.showInteractionExpressAd(activity);
                }
            }
        });
        // The outcome of render arrives through onRenderSuccess or onRenderFail above.
        ad.render();
    }

    /**
     * Reward video. extra is not sent: the reward loader fixes its own media extra.
     * callback may be null (preloading).
     */
    public void showRewardAd(final boolean preload, final Activity activity, String extra, final AdCallback callback) {
        // Same take-and-clear rule as the interstitial; callback may be null here too.
        if (!preload && rewardAd != null) {
            TTRewardVideoAd ad = rewardAd;
            rewardAd = null;
            showReward(ad, activity, callback);
            return;
        }
        // The load goes through RewardVideoAdvertisementUtils with this listener. For a preload,
        // the ad is stored when it loads, and nothing is shown when it is cached.
        new RewardVideoAdvertisementUtils(activity, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logs.loge("AdUtil", "reward ad error " + code + " " + message);
                // Null checks here and in showReward let preload calls pass no callback.
                if (callback != null) callback.onAdError();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (callback != null) callback.onAdLoaded();
                // A non-preload ad is not stored; onRewardVideoCached shows it instead.
                if (preload) rewardAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // Only a non-preload request shows the ad, once its video is cached. A preloaded
                // ad waits for the next showRewardAd(false).
                if (!preload) showReward(ad, activity, callback);
            }
        });
    }

    private void showReward(TTRewardVideoAd ad, Activity activity, final AdCallback callback) {
        // Set before showRewardVideoAd so close and video-error events reach the callback; reward
        // verification and reward arrival are not passed on.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                if (callback != null) callback.onAdFinish();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                if (callback != null) callback.onAdError();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        // A closing activity ends the request with onAdFinish instead of showing the video.
        if (activity.isFinishing()) {
            if (callback != null) callback.onAdFinish();
        } else {
            ad.showRewardVideoAd(activity);
        }
    }

    /** Express banner placed into container once rendered; closing it ("dislike") empties it. */
    public void showBanner(final Activity activity, final FrameLayout container, final AdCallback callback) {
        // The width is the screen width converted from pixels to dp; for example, 1080 px at
        // density 3 gives 360.
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(AppUtil.px2dip(activity, AppUtil.measurePhoneWidth(activity)), 0f)
                .setImageAcceptedSize(640, 320)
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logs.loge("AdUtil", "banner ad error " + code + " " + message);
                callback.onAdError();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ad there is nothing to render, so the request ends here with onAdError.
                if (ads == null || ads.isEmpty()) {
                    callback.onAdError();
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        callback.onAdError();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Any earlier banner is removed first, so repeated calls leave a single
                        // banner in the container. onAdLoaded comes only after the view is in
                        // place.
                        container.removeAllViews();
                        container.addView(view);
                        callback.onAdLoaded();
                    }
                });
                // The dislike dialog is bound to the activity. Choosing an option removes the
                // banner and reports onAdFinish; cancelling keeps the banner.
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        container.removeAllViews();
                        callback.onAdFinish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Nothing is added to the container until render succeeds.
                ad.render();
            }
        });
    }
}
