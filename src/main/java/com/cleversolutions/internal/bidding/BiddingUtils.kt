/*
 * Bid helpers: one picks the best bid of an OpenRTB response, one fills the macros of notice urls,
 * and one looks up a network's waterfall price in the settings of every manager.
 */
package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.Bid
import com.cleversolutions.internal.PriceFormatter
import org.json.JSONObject

internal object BiddingUtils {

    /**
     * The highest bid of an OpenRTB response, or null when the response has none or answers
     * another request.
     */
    fun toBid(response: JSONObject, requestId: String): Bid? {
        val id = response.optString("id")
        // A mismatched id rejects the response only when both ids are non-empty.
        if (id.isNotEmpty() && requestId.isNotEmpty() && id != requestId) return null
        val seats = response.optJSONArray("seatbid") ?: return null
        // One currency applies to every bid of the response, and USD is used when it is absent.
        val currency = response.optString("cur", "USD")
        var best: Bid? = null
        for (i in 0 until seats.length()) {
            val seat = seats.getJSONObject(i)
            val bids = seat.optJSONArray("bid") ?: continue
            for (j in 0 until bids.length()) {
                val item = bids.getJSONObject(j)
                val bid = Bid(item, seat.optString("seat"), item.optString("id"), currency)
                // The comparison is strict, so on equal prices the first bid seen is kept.
                if (best == null || bid.price > best.price) best = bid
            }
        }
        return best
    }

    /**
     * Fills the OpenRTB substitution macros of a notice url.
     */
    fun buildBidUrl(url: String, price: Double, reason: Int, bid: Bid): String? {
        if (url.isEmpty()) return null
        // Every occurrence of each macro is replaced, missing bid fields become empty text, and
        // unknown macros stay as they are; with a price of 1.2, ${AUCTION_PRICE} becomes 1.2000.
        return url.replace("\${AUCTION_PRICE}", PriceFormatter.format(price))
            .replace("\${AUCTION_LOSS}", reason.toString())
            .replace("\${AUCTION_BID_ID}", bid.getId() ?: "")
            .replace("\${AUCTION_IMP_ID}", bid.json?.optString("impid") ?: "")
            .replace("\${AUCTION_SEAT_ID}", bid.seatId)
            .replace("\${AUCTION_AD_ID}", bid.json?.optString("adid") ?: "")
            .replace("\${AUCTION_CURRENCY}", bid.currency)
    }

    /**
     * The settings price of the network's first waterfall unit of the format (1 banner,
     * 2 interstitial, 4 rewarded), or 0.0.
     */
    fun getNetPrice(net: String, type: Int): Double {
        val adType = when (type) {
            1 -> AdType.Banner
            2 -> AdType.Interstitial
            4 -> AdType.Rewarded
            else -> return 0.0
        }
        // Managers are searched in map order, and the first match wins.
        for (manager in CAS.managers.values) {
            val data = manager.data
            // Only waterfall units are searched, not bidding entries.
            val unit = data.waterfall[adType]?.map { data.units[it] }?.firstOrNull { it.getName() == net }
            if (unit != null) return unit.cpm
        }
        return 0.0
    }
}
