package com.cleversolutions.ads

/**
 * Impression data passed to [AdCallback.onShown].
 */
interface AdImpression {
    fun identifier(): String

    fun network(): String

    /**
     * 0 floor price from the settings, 1 bid price, 2 price undisclosed.
     */
    fun priceAccuracy(): Int

    fun versionInfo(): String

    fun cpm(): Double
}
