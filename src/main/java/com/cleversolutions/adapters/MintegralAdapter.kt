package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.MintegralBidder
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.MediationNetwork
import com.mbridge.msdk.MBridgeSDK

/**
 * Mintegral: banner, interstitial video and reward video by bidding. Network settings: "id"
 * (app id), "key" (app key); a unit's "id" is its numeric unit id, "placement" its placement.
 */
class MintegralAdapter : MediationNetwork("Mintegral") {
    private var appKey = ""

    override fun prepareSettings(info: AdInfo) {
        appKey = info.toJson().optString("key")
    }

    override fun getVersionAndVerify(): String? {
        Class.forName("com.mbridge.msdk.MBridgeSDK")
        return getRequiredVersion()
    }

    override fun getRequiredVersion(): String = "16.3.0"

    override fun initMain() {
        MBridgeSDK.init(contextService.context, appID, appKey, object : MBridgeSDK.InitListener {
            override fun onInitSuccess() {
                onInitialized(true, "")
            }

            override fun onInitFail(error: String) {
                onInitialized(false, error)
            }
        })
    }

    override fun initBidding(format: Int, info: AdInfo, size: AdSize?): BidAgent =
        MintegralBidder(format, info, info.toJson().optString("placement"), info.identifier.toInt(), size)
}
