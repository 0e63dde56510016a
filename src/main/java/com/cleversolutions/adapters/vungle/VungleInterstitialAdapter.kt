package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.BaseMediationAd
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import com.vungle.warren.error.a
import com.vungle.warren.s
import com.vungle.warren.y

class VungleInterstitialAdapter(
    private val placementReferenceId: String,
    private val adMarkup: String?
) : BaseMediationAd(), s, y {

    override var creativeId: String? = placementReferenceId

    override fun loadContent() {
        // An ad the SDK can already play for this placement and markup reports loaded without a
        // new request.
        if (Vungle.canPlayAd(placementReferenceId, adMarkup)) {
            postOnLoaded()
            return
        }

        Vungle.loadAd(placementReferenceId, adMarkup, AdConfig(), this)
    }

    override fun showContent() {
        // Availability is checked again at show time; if the ad cannot play, a show failure is
        // posted instead of calling playAd.
        if (!Vungle.canPlayAd(placementReferenceId, adMarkup)) {
            postShowFailure("Ad not ready")
            return
        }

        val adConfig = AdConfig()
        val settings = settings

        adConfig.d(settings.isMuted())
        Vungle.playAd(placementReferenceId, adMarkup, adConfig, this)
    }

    override fun creativeId(p0: String?) {
        creativeId = p0
    }

    override fun onAdClick(p0: String?) {
        if (p0 == placementReferenceId) notifyClick()
    }

    override fun onAdEnd(p0: String?) {
        // The end of playback for this placement schedules disposal of this adapter.
        if (p0 == placementReferenceId) scheduleDispose()
    }

    override fun onAdEnd(p0: String?, p1: Boolean, p2: Boolean) {
    }

    override fun onAdLeftApplication(p0: String?) {
    }

    override fun onAdLoad(p0: String?) {
        if (p0 == placementReferenceId) postOnLoaded()
    }

    override fun onAdRewarded(p0: String?) {
        if (p0 == placementReferenceId) notifyRewarded()
    }

    override fun onAdStart(p0: String?) {
        // The start of playback is reported through notifyShown.
        if (p0 == placementReferenceId) notifyShown()
    }

    override fun onAdViewed(p0: String?) {
    }

    override fun onError(p0: String?, p1: a?) {
        if (p0 == placementReferenceId) reportError(p1)
    }
}
