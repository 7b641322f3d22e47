// Stand-in for the Pangle ad SDK's TTNativeExpressAd: a placeholder view labelled "Ad" that reports
// render success, show (when attached to a window) and clicks to its interaction listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    /** Interstitial listener: also told when the ad is closed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    static final int KIND_FEED = 0, KIND_BANNER = 1, KIND_INTERSTITIAL = 2;
    /** Interaction type reported for the placeholder: a plain landing page (browser). */
    public static final int INTERACTION_TYPE_BROWSER = 2;

    private final AdSlot slot;
    private final int kind;
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot, int kind) {
        this.slot = slot;
        this.kind = kind;
        int h = Math.round(slot.getExpressViewAcceptedHeight());
        view = StandIn.placeholder(context, h > 0 ? h : (kind == KIND_BANNER ? 60 : 90));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
            }
        });
        // Here a long press stands in for the dislike dialog that Pangle opens from the ad's close
        // control, and the activity passed to setDislikeCallback is ignored.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // long press closes the ad, as choosing "dislike" would
                if (dislikeCallback == null) return false;
                dislikeCallback.onShow();
                dislikeCallback.onSelected(0, "close", false);
                return true;
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null && !destroyed) listener.onAdShow(v, INTERACTION_TYPE_BROWSER);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** Reports onRenderSuccess (size in dp) on the main looper. */
    public void render() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                // Render always succeeds here and reports the slot's accepted size, whereas Pangle
                // can report onRenderFail and gives the size its template actually took.
                float w = slot.getExpressViewAcceptedWidth();
                float h = slot.getExpressViewAcceptedHeight();
                listener.onRenderSuccess(view, w, h);
            }
        });
    }

    /** Interstitial: the stand-in shows and closes at once (onAdShow, then onAdDismiss). */
    public void showInteractionExpressAd(Activity activity) {
        StandIn.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                if (listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        listener = null;
        dislikeCallback = null;
    }
}
