package com.cleversolutions.ads

/**
 * Listener of the events of a shown ad.
 */
interface AdCallback {
    fun onShown(impression: AdImpression)

    fun onShowFailed(message: String)

    fun onClicked()

    /**
     * The rewarded ad was watched to the end, or the interstitial is closing.
     */
    fun onComplete()

    fun onClosed()
}
