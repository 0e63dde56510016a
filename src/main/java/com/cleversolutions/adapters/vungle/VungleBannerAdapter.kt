/*
 * Loads a banner for one placement, builds its view once the load callback confirms that
 * placement, and adds the view to a wrapping layout only when the banner is shown. loadContent
 * passes size-based options and this adapter to g.h. The onAdLoad callback then goes through
 * handleAdLoaded, which gets the view from g.f, stores it in bannerView, creates layout and sets
 * showPending. showView adds the view once and clears that flag. On dispose, onDispose hands the
 * view to postDetach and detachView empties the layout.
 */
package com.cleversolutions.adapters.vungle

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.vungle.warren.AdConfig
import com.vungle.warren.error.a
import com.vungle.warren.f
import com.vungle.warren.g
import com.vungle.warren.i0
import com.vungle.warren.s
import com.vungle.warren.y

class VungleBannerAdapter(
    private val placementReferenceId: String,
    private val adMarkup: String?
) : BannerMediationAd(), s, y {

    override var creativeId: String? = placementReferenceId
    var layout: RelativeLayout? = null
    /**
     * Non-null only after g.f returned a view in handleAdLoaded; isReady depends on it and
     * onDispose clears it.
     */
    private var bannerView: i0? = null
    /**
     * Set when a new view and layout are created and cleared once the view is added, so repeated
     * showView calls add it only once.
     */
    private var showPending = false

    override fun loadContent() {
        val options = buildBannerOptions()
        g.h(placementReferenceId, adMarkup, options, this)
    }

    private fun buildBannerOptions(): f {
        return f(
            when (getCurrentSizeIndex()) {
                0 -> AdConfig.AdSize.BANNER
                1 -> AdConfig.AdSize.BANNER_LEADERBOARD
                2 -> AdConfig.AdSize.VUNGLE_MREC
                else -> AdConfig.AdSize.BANNER_SHORT
            }
        )
    }

    private fun handleAdLoaded(asset: String?) {
        // A callback for another placement logs an error and returns before postOnLoaded, so no
        // load is reported.
        if (asset != placementReferenceId) {
            logError("Loaded wrong Ad format placement: ${asset}")
            return
        }
        val adView = g.f(
            placementReferenceId,
            adMarkup,
            buildBannerOptions(),
            this
        )
        bannerView = adView
        // A null view leaves bannerView null, so isReady stays false and no load is posted.
        if (adView == null) return
        adView.m(true)
        val bannerLayout = RelativeLayout(getContext())
        bannerLayout.layoutParams =
            RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layout = bannerLayout
        // The flag is set before postOnLoaded, so a showView that follows the notification finds
        // the view pending.
        showPending = true
        postOnLoaded()
    }

    override fun createView(): RelativeLayout? {
        return layout
    }

    override fun showView() {
        super.showView()
        val adView = bannerView
        if (adView != null && showPending) {
            // Never null here because layout is assigned in the same handleAdLoaded call that sets
            // showPending.
            val bannerLayout = createView()!!
            adView.setAdVisibility(true)
            adView.layoutParams =
                RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            bannerLayout.addView(adView)
            adView.p()
            showPending = false
        }
    }

    override fun isReady(): Boolean {
        return super.isReady() && bannerView != null
    }

    override fun creativeId(id: String?) {
        creativeId = id
    }

    override fun onAdClick(placementId: String?) {
        if (placementId == placementReferenceId) notifyClick()
    }

    override fun onAdEnd(placementId: String?) {
    }

    override fun onAdEnd(placementId: String?, completed: Boolean, clicked: Boolean) {
    }

    override fun onAdLeftApplication(placementId: String?) {
    }

    override fun onAdLoad(placement: String?) {
        // Any exception from building the view becomes a load failure carrying its text instead of
        // escaping the callback.
        try {
            handleAdLoaded(placement)
        } catch (ex: Throwable) {
            onAdFailedToLoad(ex.toString())
        }
    }

    override fun onAdRewarded(placementId: String?) {
    }

    override fun onAdStart(placementId: String?) {
    }

    override fun onAdViewed(placementId: String?) {
    }

    override fun onError(placementId: String?, error: a?) {
        if (placementId == placementReferenceId) reportError(error)
    }

    override fun onDispose() {
        super.onDispose()
        // The view is handed over before the field is cleared, and detachView later receives it.
        postDetach(bannerView)
        bannerView = null
    }

    override fun detachView(disposableView: Any) {
        if (disposableView is i0) {
            disposableView.l()
        }
        // Emptying the layout keeps it from holding a disposed view.
        createView()?.removeAllViews()
    }
}
