package com.dalnoria.funpet.ad

/**
 * Result of an ad request; every step is a no-op unless overridden.
 */
abstract class AdCallback {
    /**
     * The class is abstract only to force a subclass; no step has to be overridden.
     */
    open fun onAdLoaded() {}

    open fun onAdFinish() {}

    open fun onAdError() {}
}
