// Stand-in for the Pangle ad SDK's TTAdNative (the ad service is not rebuilt): every load answers
// through its listener, on the main looper, with placeholder ads (a plain coloured view labelled "Ad").
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** Feed express ads: between 1 and 3 ads (the slot's ad count, clamped) per load. */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, TTNativeExpressAd.KIND_FEED);
    }

    /** Banner express ads (one per load). */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, TTNativeExpressAd.KIND_BANNER);
    }

    /** Interstitial express ads (one per load); show with TTNativeExpressAd.showInteractionExpressAd. */
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, TTNativeExpressAd.KIND_INTERSTITIAL);
    }

    /**
     * Any slot gets ads here once TTAdSdk.init has run, even one with an unknown code id, whereas
     * Pangle requests ads from its servers and can answer onError, for example when there is no
     * fill.
     */
    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final int kind) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!ready()) {
                    listener.onError(NOT_INIT, NOT_INIT_MSG);
                    return;
                }
                int n = kind == TTNativeExpressAd.KIND_FEED ? Math.max(1, Math.min(3, slot.getAdCount())) : 1;
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < n; i++) ads.add(new TTNativeExpressAd(context, slot, kind));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * Both cached callbacks fire right after the load here, whereas Pangle calls them only once
     * the video has been downloaded.
     */
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!ready()) {
                    listener.onError(NOT_INIT, NOT_INIT_MSG);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!ready()) {
                    listener.onError(NOT_INIT, NOT_INIT_MSG);
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    /** The placeholder answers at once, so the timeout never fires. */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!ready()) listener.onError(NOT_INIT, NOT_INIT_MSG);
                else listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    /** Loads fail with 4000 until TTAdSdk.init has been called, as with an uninitialised SDK. */
    private static final int NOT_INIT = 4000;
    private static final String NOT_INIT_MSG = "TTAdSdk is not initialised";

    private static boolean ready() {
        return TTAdSdk.getConfig() != null;
    }
}
