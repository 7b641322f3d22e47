// Stand-in for the Pangle ad SDK's TTCustomController: the privacy-switch hook an app subclasses.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
}
