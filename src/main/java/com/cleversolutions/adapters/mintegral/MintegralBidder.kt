package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.bidding.a
import com.cleversolutions.ads.bidding.e
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k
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
    data: k,
    placementId: String,
    unitID: Int,
    adSize: com.cleversolutions.ads.d?
) : e(adType, data, false),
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
                placementId, unitID.toString(), adSize.d(), adSize.b()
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
        com.cleversolutions.basement.c.a.f {
            handleResponse(
                bid,
                errorMsg
            )
        }
    }

    private fun handleResponse(bid: BidResponsed?, errorMsg: String?) {
        if (bid == null) {
            c(mapError(errorMsg))
            return
        }
        // The price arrives as a string: "1.25" parses to 1.25, while "" or non-numeric text gives
        // null.
        val price = bid.price.toDoubleOrNull()
        if (price == null) {
            // A bid that cannot be used still gets a loss notice before the error is reported.
            bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            c(com.cleversolutions.ads.bidding.c(0, "Price is empty or not Double: " + bid.price))
            return
        }
        val adm = bid.bidToken
        if (adm == null) {
            bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            c(com.cleversolutions.ads.bidding.c(0, "AdMarkup is empty with price: $price"))
            return
        }
        V(
            com.cleversolutions.ads.bidding.b(
                null,
                "",
                bid.bidId,
                bid.cur,
                price,
                adm
            )
        )
        // Stored only after V(), and before X() and s(). J(), R() and S() later read it.
        bidResponse = bid
        X()
        s()
    }

    override fun J(): Boolean = super.J() && bidResponse != null

    override fun Q() {
        super.Q()
        bidResponse = null
    }

    override fun R(loseReason: Int, biddingPrice: Double) {
        if (K()) {
            // loseReason 2 reports a timeout, and any other value reports the price as not
            // highest. This happens only while K() holds, and Q() then drops the response.
            val lossCode = if (loseReason == 2) BidLossCode.bidTimeOut() else BidLossCode.bidPriceNotHighest()
            bidResponse?.sendLossNotice(context, lossCode)
            Q()
        }
    }

    override fun S(price: Double, notify: com.cleversolutions.ads.bidding.d) {
        // x sets winPending for each request and the first S clears it. A repeat call only returns
        // a warning, with no second win notice.
        if (winPending) {
            winPending = false
            val bid = bidResponse
            if (bid == null) {
                notify.c(com.cleversolutions.ads.bidding.c("Bid is null"))
            } else {
                bid.sendWinNotice(context)
                notify.h(JSONObject())
            }
        } else {
            notify.h(JSONObject().put("warning", "Win notice already send"))
        }
    }

    override fun G(): i {
        // Throws if y() is null.
        val res = y()!!
        // Types 1, 2 and 4 are supported, and anything else throws. The banner cast holds only
        // when F() is 1, the type that init builds banner parameters for.
        return when (F()) {
            1 -> BannerBidAd(bidParams as BannerBidRequestParams, res)
            2 -> InterstitialVideoBidAd(bidParams, res)
            4 -> RewardVideoBidAd(bidParams, res)
            else -> throw Error("Not supported type ${F()}")
        }
    }

    override fun x(request: a) {
        // Keeps the application context, which later win and loss notices use.
        context = request.context.applicationContext
        winPending = true
        // bidParams is reused across requests. If i() is not positive, the floor is cleared to
        // null so an earlier request's floor does not carry over.
        if (request.i() > 0.0) bidParams.setmFloorPrice(request.h())
        else bidParams.setmFloorPrice(null)
        // A new BidManager is created for each request, and its listener is set before bid().
        val sdk = BidManager(bidParams)
        sdk.setBidListener(this)
        sdk.bid()
    }
}
