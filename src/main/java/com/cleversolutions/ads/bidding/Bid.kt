package com.cleversolutions.ads.bidding

import com.cleversolutions.internal.bidding.BiddingUtils
import org.json.JSONObject

/**
 * Data class represent Bidding Object [json]
 * Lifecycle and management controlled by [BidAgent]
 * @see [BidAgent]
 */
class Bid internal constructor(
    /**
     * Returns Original Bidding JSON object.
     */
    val json: JSONObject?,
    /**
     * Returns Bidder seat identifier.
     * A response may conatain multiple bids by different bidders that
     * are grouped in one or more seats.
     */
    val seatId: String,
    /**
     * Returns Bidder Unit identifier.
     * A buyer seat may bid on multiple deals for which it may have
     * multiple bidder unit values.
     */
    val bidId: String,
    /**
     * Returns Currency Code with is referenced to float price.
     */
    val currency: String,
    /**
     * Returns Price Offered for ads in this bid round.
     */
    val price: Double,
    adm: String
) {

    /**
     * Returns Ad html markup data if present.
     */
    val adMarkup: String = adm

    /**
     * Stays true until the first buildLossUrl or buildNoticeUrl call. After that, both return
     * null, so a bid gets either a win or a loss notice, never both.
     */
    private var pending = true

    /**
     * Create Bid for No Fill cases.
     */
    internal constructor(price: Double) : this(null, "", "", "USD", price, "")

    /**
     * Create bid from server response
     */
    internal constructor(obj: JSONObject, seatId: String, bidId: String, currency: String)
            : this(obj, seatId, bidId, currency, obj.optDouble("price", 0.0), obj.optString("adm"))

    /**
     * Url that allows the bidder to get credited for their impression.
     */
    internal fun buildBillingUrl(revenue: Double): String? {
        // Billing neither checks nor clears pending, so it can be built after a win notice and
        // more than once.
        val url = json?.optString("burl")
        // optString returns an empty string for a missing key, and json is null for no-fill bids.
        // Both cases yield no url.
        if (url.isNullOrEmpty()) return null
        return BiddingUtils.buildBidUrl(url, revenue, 0, this)
    }

    /**
     * Url that allows the bidder to provide a reason why they lost the auction.
     * Returns null once a win or loss url was already built.
     */
    internal fun buildLossUrl(reason: Int, priceToWin: Double): String? {
        if (!pending) return null
        // pending is cleared before the url check, so a bid without lurl still counts as notified.
        pending = false
        val url = json?.optString("lurl")
        if (url.isNullOrEmpty()) return null
        // The loss url carries priceToWin and the reason; notice and billing urls pass reason 0.
        return BiddingUtils.buildBidUrl(url, priceToWin, reason, this)
    }

    /**
     * Url provided in the bid response that allows the bidder to
     * validate/confirm that their bid won the auction.
     * Returns null once a win or loss url was already built.
     */
    internal fun buildNoticeUrl(wonPrice: Double): String? {
        if (!pending) return null
        pending = false
        val url = json?.optString("nurl")
        if (url.isNullOrEmpty()) return null
        return BiddingUtils.buildBidUrl(url, wonPrice, 0, this)
    }

    /**
     * Returns the Creative Bidder identifier.
     */
    fun getId(): String? = json?.optString("id")
}
