package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.j
import com.my.target.ads.MyTargetView

/**
 * Mediation implementation for MyTarget Banner Ad.
 */
class MyTargetBannerAdapter(private val slotId: Int, private val bidder: MyTargetBidder?) :
    j(), MyTargetView.b {

    private var view: MyTargetView? = null

    override fun A0(): MyTargetView? = view

    override fun F0() {
        super.F0()
        // sendPendingBid clears the stored bid id after sending it, so repeated calls here report
        // a bid at most once.
        bidder?.sendPendingBid()
    }

    override fun a0(view: Any) {
        super.a0(view)
        if (view is MyTargetView) {
            view.a()
        }
    }

    /**
     * Any previous view is destroyed before a new one is built. A failure while destroying is only
     * logged, so the reload still goes ahead.
     */
    override fun c0() {
        val baseContext = E().getContext()
        try {
            view?.a()
        } catch (t: Throwable) {
            q0("Destroy view: $t")
        }
        val size = when (v0()) {
            1 -> MyTargetView.a.h
            2 -> MyTargetView.a.g
            else -> MyTargetView.a.f
        }
        MyTargetView(baseContext).apply {
            setSlotId(slotId)
            setAdSize(size)
            setRefreshAd(false)
            setListener(this@MyTargetBannerAdapter)
            layoutParams = t0()
            view = this

            // When the bidder holds a bid, the view loads with it and returns early. Targeting
            // params are set only when there is no bid.
            bidder?.y()?.let {
                P("Load with bid: $it")
                i(it)
                return
            }
            val targeting = CAS.e()
            customParams.apply {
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
            h()
        }
    }

    override fun d0() {
        e0()
    }

    override fun g() = slotId.toString()

    override fun onClick(view: MyTargetView) {
        R()
    }

    override fun onLoad(view: MyTargetView) {
        Y()
    }

    override fun onNoAd(reason: String, view: MyTargetView) {
        // The failed view is passed to x and the field is cleared before X reports the error, so
        // A0 returns null afterwards.
        x(this.view)
        this.view = null
        X(reason, 3)
    }

    override fun onShow(view: MyTargetView) {}

    override fun y() {
        super.y()
        x(view)
        view = null
    }
}
