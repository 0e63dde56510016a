/*
 * Registers under the name "Vungle" and serves only the waterfall, since there is no initBidding.
 * It keeps no settings beyond the app id, so prepareSettings is left as inherited. initMain
 * reports its result from the SDK's asynchronous init callback.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.vungle.VungleBannerAdapter
import com.cleversolutions.adapters.vungle.VungleInterstitialAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.MediationNetwork
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.a

/**
 * Vungle: banner, interstitial and rewarded ads in the waterfall. Network settings: "id" (app id); a
 * unit's "id" is its placement reference id.
 */
class VungleAdapter : MediationNetwork("Vungle") {

    override fun getVersionAndVerify(): String? {
        // Throws ClassNotFoundException when the SDK is missing, before the required version is
        // returned.
        Class.forName("com.vungle.warren.Vungle")
        return getRequiredVersion()
    }

    override fun getRequiredVersion(): String = "6.12.0"

    override fun initMain() {
        // The app id comes first and the context second, the reverse of the other adapters' init
        // calls.
        Vungle.init(appID, contextService.context, object : InitCallback {
            override fun onSuccess() {
                onInitialized(true, "")
            }

            override fun onError(error: a) {
                // A null localized message is replaced by "Init failed", so onInitialized always
                // gets text.
                onInitialized(false, error.localizedMessage ?: "Init failed")
            }
        })
    }

    override fun initInterstitial(info: AdInfo): BaseMediationAd =
        VungleInterstitialAdapter(info.identifier, null)

    override fun initRewarded(info: AdInfo): BaseMediationAd =
        VungleInterstitialAdapter(info.identifier, null)

    override fun initBanner(info: AdInfo, size: AdSize): BannerMediationAd =
        VungleBannerAdapter(info.identifier, null)
}
