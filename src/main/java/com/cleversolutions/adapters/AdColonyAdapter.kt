/*
 * Registers under the name "AdColony" and takes part only through bidding. prepareSettings copies
 * "publisherId" and "sspId" from the settings JSON into fields. The adapter passes itself to each
 * AdColonyBidder, which can read those fields through the two getters. initMain configures the SDK
 * with the app id and reports the result at once.
 */
package com.cleversolutions.adapters

import com.adcolony.sdk.a
import com.cleversolutions.adapters.adcolony.AdColonyBidder
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.MediationNetwork

/**
 * AdColony: banner, interstitial and rewarded ads by bidding. Network settings: "id" (app id),
 * "publisherId", "sspId"; a unit's "id" is its zone.
 */
class AdColonyAdapter : MediationNetwork("AdColony") {
    private var publisherId = ""
    private var sspId = ""

    fun getAppPublisherId(): String = publisherId

    fun getSspId(): String = sspId

    override fun prepareSettings(info: AdInfo) {
        val json = info.toJson()
        // optString yields "" for a missing key, so both fields are never null.
        publisherId = json.optString("publisherId")
        sspId = json.optString("sspId")
    }

    override fun getVersionAndVerify(): String? {
        // Throws ClassNotFoundException when the SDK is not on the classpath, before any SDK call.
        Class.forName("com.adcolony.sdk.a")
        // An empty string becomes null.
        return a.x().ifEmpty { null }
    }

    override fun getRequiredVersion(): String = "4.8.0"

    override fun initMain() {
        val configured = a.configure(contextService.context, appID)
        // The boolean from configure is the whole init result; a failure always carries the same
        // message.
        onInitialized(configured, if (configured) "" else "Invalid app id")
    }

    override fun initBidding(format: Int, info: AdInfo, size: AdSize?): BidAgent =
        AdColonyBidder(format, info, info.identifier, this, size)
}
