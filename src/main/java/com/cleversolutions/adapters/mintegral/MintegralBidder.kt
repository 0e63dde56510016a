package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.Bid
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Scheduler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import org.json.JSONObject

/**
 * Runs a bid through BidManager, keeps the response, and builds the ad type that matches it from
 * the returned token.
 */
class MintegralBidder(
    adType: Int,
    data: AdInfo,
    placementId: String,
    unitID: Int,
    adSize: AdSize?
) : BidAgent(adType, data, false),
    BidListennning {

    private val bidParams: CommonBidRequestParams
    private var context: Context? = null
    private var bidResponse: BidResponsed? = null
    private var winPending = false

    init {

        if (adType == 1) {
            // Banner parameters need a size, so a null adSize throws at construction.
            if (adSize == null) throw Error("Banner have no Ad Size")
            bidParams = BannerBidRequestParams(
                placementId, unitID.toString(), adSize.width, adSize.height
            )
        } else {
            bidParams = CommonBidRequestParams(placementId, unitID.toString())
        }
    }

    override fun onSuccessed(responsed: BidResponsed?) {
        // A successful callback with a null response still fails. "Loaded empty bid" matches no
        // rule in mapError, so it yields code 0.
        dispatchResponse(responsed, "Loaded empty bid")
    }

    override fun onFailed(errorMsg: String?) {
        dispatchResponse(null, errorMsg)
    }

    /**
     * Hands the bid response over to the shared scheduler.
     */
    private fun dispatchResponse(bid: BidResponsed?, errorMsg: String?) {
        // Success and failure both take this one path into handleResponse.
        Scheduler.execute {
            handleResponse(
                bid,
                errorMsg
            )
        }
    }

    private fun handleResponse(bid: BidResponsed?, errorMsg: String?) {
        if (bid == null) {
            onError(mapError(errorMsg))
            return
        }
        // The price arrives as a string: "1.25" parses to 1.25, while "" or non-numeric text gives
        // null.
        val price = bid.price.toDoubleOrNull()
        if (price == null) {
            // A bid that cannot be used still gets a loss notice before the error is reported.
            bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onError(BidError(0, "Price is empty or not Double: " + bid.price))
            return
        }
        val adm = bid.bidToken
        if (adm == null) {
            bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onError(BidError(0, "AdMarkup is empty with price: $price"))
            return
        }
        this.bid =
            Bid(
                null,
                "",
                bid.bidId,
                bid.cur,
                price,
                adm
            )
        // Stored only after this.bid is set, and before startExpiration() and onLoaded(). isBidReady,
        // notifyLoss() and notifyWin() later read it.
        bidResponse = bid
        startExpiration()
        onLoaded()
    }

    override val isBidReady: Boolean get() = super.isBidReady && bidResponse != null

    override fun clearBid() {
        super.clearBid()
        bidResponse = null
    }

    override fun notifyLoss(loseReason: Int, biddingPrice: Double) {
        if (isExpired) {
            // loseReason 2 reports a timeout, and any other value reports the price as not
            // highest. This happens only while isExpired holds, and clearBid() then drops the response.
            val lossCode = if (loseReason == 2) BidLossCode.bidTimeOut() else BidLossCode.bidPriceNotHighest()
            bidResponse?.sendLossNotice(context, lossCode)
            clearBid()
        }
    }

    override fun notifyWin(price: Double, notify: BidListener) {
        // requestBid sets winPending for each request and the first notifyWin clears it. A repeat call only returns
        // a warning, with no second win notice.
        if (winPending) {
            winPending = false
            val bid = bidResponse
            if (bid == null) {
                notify.onError(BidError("Bid is null"))
            } else {
                bid.sendWinNotice(context)
                notify.onResponse(JSONObject())
            }
        } else {
            notify.onResponse(JSONObject().put("warning", "Win notice already send"))
        }
    }

    override fun createAgent(): BaseMediationAd {
        // Throws if adMarkup is null.
        val bidToken = adMarkup!!
        // Types 1, 2 and 4 are supported, and anything else throws. The banner cast holds only
        // when adType is 1, the type that init builds banner parameters for.
        return when (adType) {
            1 -> BannerBidAd(bidParams as BannerBidRequestParams, bidToken)
            2 -> InterstitialVideoBidAd(bidParams, bidToken)
            4 -> RewardVideoBidAd(bidParams, bidToken)
            else -> throw Error("Not supported type $adType")
        }
    }

    override fun requestBid(request: BiddingRequest) {
        // Keeps the application context, which later win and loss notices use.
        context = request.context.applicationContext
        winPending = true
        // bidParams is reused across requests. If price is not positive, the floor is cleared to
        // null so an earlier request's floor does not carry over.
        if (request.price > 0.0) bidParams.setmFloorPrice(request.floor)
        else bidParams.setmFloorPrice(null)
        // A new BidManager is created for each request, and its listener is set before bid().
        val bidManager = BidManager(bidParams)
        bidManager.setBidListener(this)
        bidManager.bid()
    }
}
