// Stand-in for the Pangle ad SDK's TTSplashAd: a full-size placeholder view labelled "Ad"; once it is
// attached it reports onAdShow and, 3 s later, onAdTimeOver; a tap reports onAdClicked then onAdSkip.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    private static final long COUNTDOWN_MS = 3000;
    private final View view;
    private AdInteractionListener listener;
    private boolean finished;

    TTSplashAd(Context context) {
        view = StandIn.placeholder(context, 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // There is no skip button here, so a tap stands for both the click and the skip, whereas
        // Pangle reports onAdSkip from the splash's own skip button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || finished) return;
                listener.onAdClicked(v, TTNativeExpressAd.INTERACTION_TYPE_BROWSER);
                finished = true;
                listener.onAdSkip();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) listener.onAdShow(v, TTNativeExpressAd.INTERACTION_TYPE_BROWSER);
                StandIn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !finished) {
                            finished = true;
                            listener.onAdTimeOver();
                        }
                    }
                }, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
