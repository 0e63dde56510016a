package com.cleversolutions.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.BannerMediationAd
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
) : BannerMediationAd(), BannerAdListener {

    private var bannerView: MBBannerView? = null
    override fun createView(): MBBannerView? = bannerView

    override fun detachView(view: Any) {
        super.detachView(view)
        (view as? MBBannerView)?.release()
    }

    override fun prepare() {
        val ctx = getContext()
        val view = MBBannerView(ctx)
        view.visibility = View.GONE
        view.init(
            BannerSize(5, bidParams.width, bidParams.height),
            bidParams.mPlacementId, bidParams.mUnitId
        )
        view.setBannerAdListener(this)
        view.layoutParams =
                ViewGroup.LayoutParams(size().toWidthPixels(ctx), size().toHeightPixels(ctx))
        // Both the listener and bannerView are set before loadFromBid, so load callbacks can
        // already reach createView() and creativeId.
        bannerView = view
        view.loadFromBid(bidToken)
    }

    /**
     * Null when no view is held, for example after a failed load or after onDispose().
     */
    override val creativeId: String? get() = createView()?.requestId

    override fun onLogImpression(ids: MBridgeIds?) {}
    override fun onLeaveApp(ids: MBridgeIds?) {}
    override fun onClick(ids: MBridgeIds?) = notifyClick()
    override fun showFullScreen(ids: MBridgeIds?) = setShown(true)
    override fun closeFullScreen(ids: MBridgeIds?) = setShown(false)
    override fun onCloseBanner(ids: MBridgeIds?) {}

    override fun loadContent() {
        postPrepare()
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        postOnLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds?, error: String?) {
        // The failed view is handed to postDetach before the reference is cleared. After that,
        // createView() and creativeId return null.
        postDetach(createView())
        bannerView = null
        val mapped = mapError(error)
        onAdFailedToLoad(mapped.message, mapped.code)
    }

    override fun onDispose() {
        super.onDispose()
        postDetach(createView())
        bannerView = null
    }
}
