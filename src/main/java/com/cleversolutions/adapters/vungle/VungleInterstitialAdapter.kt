/*
 * Loads and plays a full-screen ad for one placement through the static Vungle API and forwards
 * its callbacks to the base mediation ad. loadContent skips the load request when canPlayAd
 * already returns true. showContent checks again and posts "Ad not ready" rather than calling
 * playAd. Each callback acts only when its placement id matches, so events for other placements
 * are ignored.
 */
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

    /**
     * Starts as the placement id and is replaced whenever the creativeId callback delivers a
     * value.
     */
    override var creativeId: String? = placementReferenceId

    override fun loadContent() {
        // An ad that is already playable is reported as loaded at once, with no second load
        // request.
        if (Vungle.canPlayAd(placementReferenceId, adMarkup)) {
            postOnLoaded()
            return
        }

        Vungle.loadAd(placementReferenceId, adMarkup, AdConfig(), this)
    }

    override fun showContent() {
        if (!Vungle.canPlayAd(placementReferenceId, adMarkup)) {
            postShowFailure("Ad not ready")
            return
        }

        // A new AdConfig is built on every show, so the muted setting is read at play time.
        val adConfig = AdConfig()
        adConfig.d(settings.isMuted())
        Vungle.playAd(placementReferenceId, adMarkup, adConfig, this)
    }

    override fun creativeId(id: String?) {
        creativeId = id
    }

    override fun onAdClick(placementId: String?) {
        if (placementId == placementReferenceId) notifyClick()
    }

    override fun onAdEnd(placementId: String?) {
        // Only the single-argument end callback schedules disposal; the three-argument overload
        // does nothing.
        if (placementId == placementReferenceId) scheduleDispose()
    }

    override fun onAdEnd(placementId: String?, completed: Boolean, clicked: Boolean) {
    }

    override fun onAdLeftApplication(placementId: String?) {
    }

    override fun onAdLoad(placementId: String?) {
        if (placementId == placementReferenceId) postOnLoaded()
    }

    override fun onAdRewarded(placementId: String?) {
        if (placementId == placementReferenceId) notifyRewarded()
    }

    override fun onAdStart(placementId: String?) {
        // The start of playback is reported through notifyShown.
        if (placementId == placementReferenceId) notifyShown()
    }

    override fun onAdViewed(placementId: String?) {
    }

    override fun onError(placementId: String?, error: a?) {
        if (placementId == placementReferenceId) reportError(error)
    }
}
