package com.cleversolutions.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.j
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

/**
 * Banner ad loaded from a bid token. It is its own BannerAdListener, so the SDK's banner callbacks
 * land in this object.
 */
internal class BannerBidAd(
    private val bidParams: BannerBidRequestParams,
    private val bidToken: String
) : j(), BannerAdListener {

    private var bannerView: MBBannerView? = null
    override fun A0(): MBBannerView? = bannerView

    override fun a0(view: Any) {
        super.a0(view)
        (view as? MBBannerView)?.release()
    }

    override fun c0() {
        val ctx = D()
        val view = MBBannerView(ctx)
        view.visibility = View.GONE
        view.init(
            BannerSize(5, bidParams.width, bidParams.height),
            bidParams.mPlacementId, bidParams.mUnitId
        )
        view.setBannerAdListener(this)
        view.layoutParams =
                ViewGroup.LayoutParams(y0().g(ctx), y0().e(ctx))
        // Both the listener and bannerView are set before loadFromBid, so load callbacks can
        // already reach A0() and g().
        bannerView = view
        view.loadFromBid(bidToken)
    }

    /**
     * Null when no view is held, for example after a failed load or after y().
     */
    override fun g(): String? = A0()?.requestId

    override fun onLogImpression(ids: MBridgeIds?) {}
    override fun onLeaveApp(ids: MBridgeIds?) {}
    override fun onClick(ids: MBridgeIds?) = R()
    override fun showFullScreen(ids: MBridgeIds?) = G0(true)
    override fun closeFullScreen(ids: MBridgeIds?) = G0(false)
    override fun onCloseBanner(ids: MBridgeIds?) {}

    override fun d0() {
        e0()
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        Y()
    }

    override fun onLoadFailed(ids: MBridgeIds?, error: String?) {
        // The failed view is handed to x before the reference is cleared. After that, A0() and g()
        // return null.
        x(A0())
        bannerView = null
        val mapped = mapError(error)
        X(mapped.b(), mapped.a())
    }

    override fun y() {
        super.y()
        x(A0())
        bannerView = null
    }
}
