/*
 * Loads and shows a MyTarget rewarded ad for one slot, optionally from a bid won through
 * MyTargetBidder. Each prepare discards the previous ad object, makes a new one with this adapter
 * as its listener, then loads it from bid markup or with age and gender targeting. Ad callbacks
 * map to the base class: load, display, click, dismiss and reward. The pending bid is sent only
 * when showContent actually shows the ad.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.my.target.ads.f
import com.my.target.ads.g

/**
 * Mediation implementation for MyTarget Rewarded Ad.
 */
class MyTargetRewardedAdapter(private val slotId: Int, private val bidder: MyTargetBidder?) :
    BaseMediationAd(), g.c {

    /**
     * Null before the first prepare and after onDispose; isReady and showContent both check it.
     */
    private var _rewardedAd: g? = null

    override fun isReady(): Boolean {
        return super.isReady() && _rewardedAd?.c != null
    }

    override fun detachView(view: Any) {
        super.detachView(view)
        if (view is g) {
            view.a()
        }
    }

    override fun prepare() {
        // Releasing the old object can throw; the error is logged so that preparing still
        // continues.
        try {
            _rewardedAd?.a()
        } catch (t: Throwable) {
            logWarning("On destroy error: $t")
        }
        val ctx = contextService.context
        val rewardedAd = g(slotId, ctx)
        _rewardedAd = rewardedAd

        rewardedAd.e = this

        // With bid markup the ad loads by markup and returns, so customParams stay unset for bid
        // loads.
        bidder?.adMarkup?.let {
            log("Load with bid: $it")
            rewardedAd.f(it)
            return
        }
        val targeting = CAS.targetingOptions
        rewardedAd.customParams.apply {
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
        rewardedAd.load()
    }

    override fun loadContent() {
        postPrepare()
    }

    override val creativeId: String? get() = slotId.toString()

    override fun showContent() {
        val ad = _rewardedAd
        // A missing ad or a null c fails the show without touching the bidder, so no billing url
        // is sent for an ad that was never shown.
        if (ad == null || ad.c == null)
            postShowFailure("Ad not ready")
        else {
            bidder?.sendPendingBid()
            ad.i(activity)
        }
    }

    override fun onClick(view: g) {
        notifyClick()
    }

    override fun onDismiss(view: g) {
        scheduleDispose()
    }

    override fun onDisplay(view: g) {
        notifyShown()
    }

    override fun onLoad(view: g) {
        postOnLoaded()
    }

    override fun onNoAd(reason: String, view: g) {
        onAdFailedToLoad(reason, 3)
    }

    /**
     * Reward is reported on the ad's reward callback, separately from onDisplay, so a shown ad may
     * go unrewarded.
     */
    override fun onReward(reward: f, view: g) {
        notifyRewarded()
    }

    /**
     * Clearing the field after postDetach makes isReady false until the next prepare.
     */
    override fun onDispose() {
        super.onDispose()
        postDetach(_rewardedAd)
        _rewardedAd = null
    }
}
