package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd

/**
 * Stands for a unit that another mediation serves. BiddingManager drops it from the bidders and
 * hands its data to the bidder that supports that mediation.
 */
internal class CrossMediationBidAgent(
    format: Int,
    data: AdInfo,
    private val network: String
) : BidAgent(format, data, false) {

    override val networkName: String
        get() = network

    override fun createAgent(): BaseMediationAd =
        throw NotImplementedError("Cross mediation unit $network has no content")
}
