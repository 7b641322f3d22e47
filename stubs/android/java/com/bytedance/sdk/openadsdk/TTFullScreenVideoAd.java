// Stand-in for the Pangle ad SDK's TTFullScreenVideoAd: showing "plays" at once
// (onAdShow, onVideoComplete, onAdClose on the main thread).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * No video plays here, so onAdVideoBarClick and onSkippedVideo never fire, unlike Pangle's
     * player.
     */
    public void showFullScreenVideoAd(Activity activity) {
        StandIn.runOnMain(new Runnable() {
            @Override
            public void run() {
                FullScreenVideoAdInteractionListener l = listener;
                if (l == null) return;
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            }
        });
    }
}
