/*
 * Registers under the name "MyTarget". It serves the waterfall formats through its own
 * interstitial, rewarded and banner adapters, and bidding through MyTargetBidder. prepareSettings
 * keeps "sspId", which the bidder can read because the adapter passes itself in. initMain starts
 * the SDK and reports success straight away, with no callback to wait for.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.mytarget.MyTargetBannerAdapter
import com.cleversolutions.adapters.mytarget.MyTargetBidder
import com.cleversolutions.adapters.mytarget.MyTargetInterstitialAdapter
import com.cleversolutions.adapters.mytarget.MyTargetRewardedAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.MediationNetwork
import com.my.target.common.MyTargetManager

/**
 * myTarget: banner, interstitial and rewarded ads, by bidding and in the waterfall. Network
 * settings: "id" (app id), "sspId"; a unit's "id" is its numeric slot id.
 */
class MyTargetAdapter : MediationNetwork("MyTarget") {
    var sspId = ""
        /**
         * Only prepareSettings writes it; callers outside can only read it.
         */
        private set

    override fun prepareSettings(info: AdInfo) {
        sspId = info.toJson().optString("sspId")
    }

    override fun getVersionAndVerify(): String? {
        Class.forName("com.my.target.common.MyTargetManager")
        // Returns the required version string itself; only the class check can fail.
        return getRequiredVersion()
    }

    override fun getRequiredVersion(): String = "5.15.0"

    override fun initMain() {
        MyTargetManager.initSdk(contextService.context)
        // Success is reported unconditionally after initSdk returns.
        onInitialized(true, "")
    }

    override fun initInterstitial(info: AdInfo): BaseMediationAd =
        MyTargetInterstitialAdapter(info.identifier.toInt(), null)

    override fun initRewarded(info: AdInfo): BaseMediationAd =
        MyTargetRewardedAdapter(info.identifier.toInt(), null)

    override fun initBanner(info: AdInfo, size: AdSize): BannerMediationAd =
        MyTargetBannerAdapter(info.identifier.toInt(), null)

    override fun initBidding(format: Int, info: AdInfo, size: AdSize?): BidAgent =
        MyTargetBidder(format, info, info.identifier.toInt(), size, this)
}
