// Stand-in for the Pangle ad SDK's AdSlot: the request settings the advertisement utils build
// (the stand-in uses the ad count and the express view size; the rest is accepted).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private int adCount = 1;
    private float expressViewWidth, expressViewHeight;

    public int getAdCount() { return adCount; }
    public float getExpressViewAcceptedWidth() { return expressViewWidth; }
    public float getExpressViewAcceptedHeight() { return expressViewHeight; }

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String codeId) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setAdCount(int count) { s.adCount = count; return this; }
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) { s.expressViewWidth = widthDp; s.expressViewHeight = heightDp; return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setMediaExtra(String extra) { return this; }
        public Builder setUserID(String userId) { return this; }
        public AdSlot build() { return s; }
    }
}
