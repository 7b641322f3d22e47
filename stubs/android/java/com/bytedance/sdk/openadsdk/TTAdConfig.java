// Stand-in for the Pangle ad SDK's TTAdConfig: the settings SplashActivity passes to TTAdSdk.init
// (accepted; the stand-in needs none of them).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder useMediation(boolean use) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder customController(TTCustomController controller) { return this; }
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
