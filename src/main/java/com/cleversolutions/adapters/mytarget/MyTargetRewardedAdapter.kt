package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.i
import com.my.target.ads.f
import com.my.target.ads.g

/**
 * Mediation implementation for MyTarget Rewarded Ad.
 */
class MyTargetRewardedAdapter(private val slotId: Int, private val bidder: MyTargetBidder?) :
    i(), g.c {

    private var _rewardedAd: g? = null

    override fun L(): Boolean {
        // On top of the base check, the ad counts as ready only while its c is non-null.
        return super.L() && _rewardedAd?.c != null
    }

    override fun a0(view: Any) {
        super.a0(view)
        if (view is g) {
            view.a()
        }
    }

    override fun c0() {
        val ctx = E().getContext()
        val rewardedAd = g(slotId, ctx)
        _rewardedAd = rewardedAd

        // The listener is attached before either load path starts.
        rewardedAd.e = this

        // With a bid, the ad loads through f and returns early, skipping the targeting params.
        bidder?.y()?.let {
            P("Load with bid: $it")
            rewardedAd.f(it)
            return
        }
        val targeting = CAS.e()
        rewardedAd.customParams.apply {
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
        rewardedAd.load()
    }

    override fun d0() {
        e0()
    }

    override fun g() = slotId.toString()

    override fun n0() {
        val ad = _rewardedAd
        if (ad == null || ad.c == null)
            o0("Ad not ready")
        else {
            // The pending bid is sent only on an actual show, never when the ad is not ready.
            bidder?.sendPendingBid()
            ad.i(z())
        }
    }

    override fun onClick(view: g) {
        R()
    }

    override fun onDismiss(view: g) {
        S()
    }

    override fun onDisplay(view: g) {
        Z()
    }

    override fun onLoad(view: g) {
        Y()
    }

    override fun onNoAd(reason: String, view: g) {
        X(reason, 3)
    }

    override fun onReward(reward: f, view: g) {
        T()
    }

    override fun y() {
        super.y()
        x(_rewardedAd)
        _rewardedAd = null
    }
}
