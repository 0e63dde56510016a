package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.my.target.ads.MyTargetView

/**
 * Mediation implementation for MyTarget Banner Ad.
 */
class MyTargetBannerAdapter(private val slotId: Int, private val bidder: MyTargetBidder?) :
    BannerMediationAd(), MyTargetView.b {

    private var view: MyTargetView? = null

    override fun createView(): MyTargetView? = view

    override fun showView() {
        super.showView()
        // sendPendingBid clears the stored billing url after sending it, so repeated calls here
        // report a bid at most once.
        bidder?.sendPendingBid()
    }

    override fun detachView(view: Any) {
        super.detachView(view)
        if (view is MyTargetView) {
            view.a()
        }
    }

    /**
     * Any previous view is destroyed before a new one is built. A failure while destroying is only
     * logged, so the reload still goes ahead.
     */
    override fun prepare() {
        val baseContext = contextService.context
        try {
            view?.a()
        } catch (t: Throwable) {
            logWarning("Destroy view: $t")
        }
        val size = when (getCurrentSizeIndex()) {
            1 -> MyTargetView.a.h
            2 -> MyTargetView.a.g
            else -> MyTargetView.a.f
        }
        MyTargetView(baseContext).apply {
            setSlotId(slotId)
            setAdSize(size)
            setRefreshAd(false)
            setListener(this@MyTargetBannerAdapter)
            layoutParams = createLayoutParams()
            view = this

            // When the bidder holds a bid, the view loads with it and returns early. Targeting
            // params are set only when there is no bid.
            bidder?.adMarkup?.let {
                log("Load with bid: $it")
                i(it)
                return
            }
            val targeting = CAS.targetingOptions
            customParams.apply {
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
            h()
        }
    }

    override fun loadContent() {
        postPrepare()
    }

    override val creativeId: String? get() = slotId.toString()

    override fun onClick(view: MyTargetView) {
        notifyClick()
    }

    override fun onLoad(view: MyTargetView) {
        postOnLoaded()
    }

    override fun onNoAd(reason: String, view: MyTargetView) {
        // The failed view is passed to postDetach and the field is cleared before onAdFailedToLoad
        // reports the error, so createView returns null afterwards.
        postDetach(this.view)
        this.view = null
        onAdFailedToLoad(reason, 3)
    }

    override fun onShow(view: MyTargetView) {}

    override fun onDispose() {
        super.onDispose()
        postDetach(view)
        view = null
    }
}
