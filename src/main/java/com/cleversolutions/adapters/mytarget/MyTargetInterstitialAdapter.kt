package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.i
import com.my.target.ads.e

/**
 * Mediation implementation for MyTarget Interstitial Ad.
 */
class MyTargetInterstitialAdapter(
    private val slotId: Int,
    private val bidder: MyTargetBidder?
) : i(), e.c {

    private var _interstitialAd: e? = null

    override fun L(): Boolean {
        // On top of the base check, the ad counts as ready only while its c is non-null.
        return super.L() && _interstitialAd?.c != null
    }

    override fun a0(view: Any) {
        super.a0(view)
        if (view is e) {
            view.a()
        }
    }

    override fun c0() {
        // Any previous ad is destroyed before a fresh one replaces it. A failure is logged, not
        // thrown.
        try {
            _interstitialAd?.a()
        } catch (t: Throwable) {
            q0("On destroy error: $t")
        }
        val ctx = E().getContext()
        val interstitialAd = e(slotId, ctx)
        _interstitialAd = interstitialAd

        // The listener is attached before either load path starts.
        interstitialAd.e = this

        // With a bid, the ad loads through f and returns early, skipping the targeting params.
        bidder?.y()?.let {
            P("Load with bid: $it")
            interstitialAd.f(it)
            return
        }
        val targeting = CAS.e()
        interstitialAd.customParams.apply {
            h(targeting.a())
            // Gender: 1 and 2 pass through, anything else is unknown (-1)
            j(
                when (targeting.b()) {
                    1 -> 1
                    2 -> 2
                    else -> -1
                }
            )
        }
        interstitialAd.load()
    }

    override fun d0() {
        e0()
    }

    override fun g() = slotId.toString()

    override fun n0() {
        val ad = _interstitialAd
        if (ad != null && ad.c != null) {
            // The pending bid is sent only when a ready ad is about to be shown.
            bidder?.sendPendingBid()
            ad.i(z())
        } else
            o0("Ad not ready")
    }

    override fun onClick(view: e) {
        R()
    }

    override fun onDismiss(view: e) {
        S()
    }

    override fun onDisplay(view: e) {
        Z()
    }

    override fun onLoad(view: e) {
        Y()
    }

    override fun onNoAd(reason: String, view: e) {
        X(reason, 3)
    }

    override fun onVideoCompleted(view: e) {}

    override fun y() {
        super.y()
        x(_interstitialAd)
        _interstitialAd = null
    }
}
