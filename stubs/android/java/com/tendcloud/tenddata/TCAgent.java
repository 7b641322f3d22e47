// Stand-in for the TalkingData SDK's TCAgent (analytics service not rebuilt): calls are accepted and
// written to android.util.Log under the tag "TCAgent".
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class TCAgent {
    private static final String TAG = "TCAgent";

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channelId);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> map) {
        Log.i(TAG, "event " + eventId + " label=" + label + " " + map);
    }

    public static void onLogin(String accountId, TDProfile.ProfileType type, String name) {
        Log.i(TAG, "login " + accountId + " " + type + " " + name);
    }
}
