/*
 * Loads and shows a MyTarget rewarded-style fullscreen ad for one slot as an interstitial,
 * optionally from a bid won through MyTargetBidder. prepare replaces the held ad object, registers
 * this adapter as its listener, and loads either from the bid markup or with age and gender
 * targeting. Callbacks on the ad object forward load, show, click and dismiss events to the base
 * class. showContent sends the pending bid only on the path that shows the ad.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.my.target.ads.e

/**
 * Mediation implementation for MyTarget Interstitial Ad.
 */
class MyTargetInterstitialAdapter(
    private val slotId: Int,
    private val bidder: MyTargetBidder?
) : BaseMediationAd(), e.c {

    /**
     * Null until the first prepare; replaced on each prepare and cleared in onDispose.
     */
    private var _interstitialAd: e? = null

    override fun isReady(): Boolean {
        return super.isReady() && _interstitialAd?.c != null
    }

    override fun detachView(view: Any) {
        super.detachView(view)
        if (view is e) {
            view.a()
        }
    }

    override fun prepare() {
        // The previous ad object is released first, and any throw is only logged, so a new ad is
        // still created and loaded.
        try {
            _interstitialAd?.a()
        } catch (t: Throwable) {
            logWarning("On destroy error: $t")
        }
        val ctx = contextService.context
        val interstitialAd = e(slotId, ctx)
        _interstitialAd = interstitialAd

        interstitialAd.e = this

        // A bid load returns here, so targeting parameters are applied only when there is no bid
        // markup.
        bidder?.adMarkup?.let {
            log("Load with bid: $it")
            interstitialAd.f(it)
            return
        }
        val targeting = CAS.targetingOptions
        interstitialAd.customParams.apply {
            h(targeting.age)
            // Gender: 1 and 2 pass through, anything else is unknown (-1)
            j(
                when (targeting.gender) {
                    1 -> 1
                    2 -> 2
                    else -> -1
                }
            )
        }
        interstitialAd.load()
    }

    override fun loadContent() {
        postPrepare()
    }

    override val creativeId: String? get() = slotId.toString()

    override fun showContent() {
        val ad = _interstitialAd
        // The pending billing url is sent just before showing and never on the failure branch, so
        // an unshown win is not reported.
        if (ad != null && ad.c != null) {
            bidder?.sendPendingBid()
            ad.i(activity)
        } else
            postShowFailure("Ad not ready")
    }

    override fun onClick(view: e) {
        notifyClick()
    }

    /**
     * Dismissal only schedules disposal; onDispose later passes the held object to postDetach.
     */
    override fun onDismiss(view: e) {
        scheduleDispose()
    }

    override fun onDisplay(view: e) {
        notifyShown()
    }

    override fun onLoad(view: e) {
        postOnLoaded()
    }

    /**
     * Unlike the banner adapter, the field is kept here; the next prepare or onDispose releases
     * it.
     */
    override fun onNoAd(reason: String, view: e) {
        onAdFailedToLoad(reason, 3)
    }

    override fun onVideoCompleted(view: e) {}

    override fun onDispose() {
        super.onDispose()
        postDetach(_interstitialAd)
        _interstitialAd = null
    }
}
