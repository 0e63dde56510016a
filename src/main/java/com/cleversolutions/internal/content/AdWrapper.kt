/*
 * Wraps an AdImpression for user callbacks and passes every value through unchanged except cpm.
 */
package com.cleversolutions.internal.content

import com.cleversolutions.ads.AdImpression

internal class AdWrapper(private val internalAd: AdImpression) : AdImpression {
    override fun identifier(): String {
        return internalAd.identifier()
    }

    override fun network(): String {
        return internalAd.network()
    }

    override fun priceAccuracy(): Int {
        return internalAd.priceAccuracy()
    }

    override fun versionInfo(): String {
        return internalAd.versionInfo()
    }

    override fun cpm(): Double {
        // With price accuracy 2 the cpm reads as zero; otherwise it is scaled down, so 2.0 reports
        // 1.8.
        return if (internalAd.priceAccuracy() == 2) {
            0.0
        } else {
            internalAd.cpm() * 0.9
        }
    }
}
