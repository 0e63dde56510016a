package com.cleversolutions.adapters.mytarget

import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.my.target.common.f
import org.json.JSONObject
import org.json.JSONStringer
import java.util.UUID

/**
 * Bidding implementation for MyTarget.
 */
class MyTargetBidder(
    adType: Int,
    data: AdInfo,
    private val slotId: Int,
    private val adSize: AdSize?,
    private val adapter: MyTargetAdapter
) : BidAgent(adType, data, true) {

    /**
     * Holds the billing url for the price given to notifyWin until sendPendingBid sends it. Each new
     * request clears it, so a url from an earlier auction is never sent.
     */
    private var billingUrl: String? = null

    override fun createAgent(): BaseMediationAd {
        // adType chooses the adapter: 1 gives banner, 2 interstitial and 4 rewarded. Any other value
        // throws NotImplementedError.
        return when (adType) {
            1 -> MyTargetBannerAdapter(slotId, this)
            2 -> MyTargetInterstitialAdapter(slotId, this)
            4 -> MyTargetRewardedAdapter(slotId, this)
            else -> throw NotImplementedError()
        }
    }

    override fun notifyWin(price: Double, listener: BidListener) {
        billingUrl = bid?.buildBillingUrl(price)
        super.notifyWin(price, listener)
    }

    fun sendPendingBid() {
        // Reading and then clearing the url means at most one sendRequest call per stored url.
        val url = this.billingUrl ?: return
        this.billingUrl = null
        sendRequest(url, null)
    }

    override fun onResponse(json: JSONObject) {
        // With no bid, the failure text comes from the response's nbr field. A bid with a null or
        // empty id is also rejected. super.onResponse runs only for a usable bid.
        parseBid(json)
        val bid = this.bid
        if (bid == null) {
            onError(BidError(0, BidAgent.getErrorMessage(json.optInt("nbr")), json))
            return
        }
        val id = bid.getId()
        if (id.isNullOrEmpty()) {
            onError(BidError(0, "Bid ID is empty", json))
            return
        }
        super.onResponse(json)
    }

    override fun requestBid(request: BiddingRequest) {
        // If hasIpAddress() is false, no JSON is built and only failWithMessage is called.
        if (!request.hasIpAddress()) {
            failWithMessage("Ip Address can not be null")
            return
        }
        val uid = f.a(request.context)
        // Drops any url left from a previous notifyWin and sets lastRequestId to a new random UUID.
        this.billingUrl = null
        lastRequestId = UUID.randomUUID().toString()
        val stringer = JSONStringer()
        stringer.`object`().run {
            key("id").value(lastRequestId)

            key("imp").array().`object`().run {
                key("id").value(lastRequestId)
                key("tagid").value(slotId.toString())

                request.impression(stringer)
                val height = adSize?.height
                // With no adSize height the imp is fullscreen. adType == 2 adds a banner plus instl
                // 1, every fullscreen imp gets a video object, and skip is 0 only when adType == 4.
                if (height == null) {
                    if (adType == 2) {
                        key("banner").`object`().run {
                            key("pos").value(7L)
                            request.writeFormat(stringer)
                            endObject()
                        }
                        key("instl").value(1L)
                    }
                    key("video").`object`().run {
                        request.writeFormat(stringer)
                        key("mimes").array().run {
                            value("video/mp4")
                            endArray()
                        }
                        key("minduration").value(5L)
                        key("maxduration").value(60L)
                        key("protocols").array().run {
                            value(3L)
                            value(4L)
                            endArray()
                        }
                        key("skip").value(if (adType == 4) 0L else 1L)
                        key("pos").value(7L)
                        key("companionad").array().`object`().run {
                            key("id").value(lastRequestId)
                            key("btype").array().run {
                                value(4L)
                                endArray()
                            }
                            key("pos").value(4L)
                            endObject()
                            // The companion object is closed before its array. JSONStringer throws
                            // on mismatched closes.
                            endArray()
                        }
                        endObject()
                    }
                } else {
                    key("banner").`object`().run {
                        // Height picks a fixed size: above 249 gives 300x250, 90 to 249 gives
                        // 728x90, and anything lower gives 320x50. For example, height 100 gives
                        // 728x90.
                        if (height > 249) {
                            key("h").value(250L)
                            key("w").value(300L)
                        } else if (height > 89) {
                            key("h").value(90L)
                            key("w").value(728L)
                        } else {
                            key("h").value(50L)
                            key("w").value(320L)
                        }
                        endObject()
                    }
                }
                // Closes the imp object, then the imp array, in that order.
                endObject()
                endArray()
            }
            key("app").`object`().run {
                key("id").value(adapter.appID)
                request.app(stringer)
                endObject()
            }
            key("device").`object`().run {
                request.device(stringer)
                endObject()
            }
            key("regs").`object`().run {
                request.regs(stringer)
                endObject()
            }
            key("user").`object`().run {
                key("id").value(request.userId)
                key("ext").`object`().run {
                    key("buyeruid").value(uid)
                    endObject()
                }
                request.user(stringer)
                endObject()
            }
            key("ext").`object`().run {
                key("pid").value(adapter.sspId)
                endObject()
            }
            request.source(stringer)
            endObject()
        }
        sendRequestWithBody(URL_BID, stringer.toString())
    }

    override val adMarkup: String? get() = bid?.getId()

    companion object {
        private const val URL_BID = "https://ad.mail.ru/api/bid"
    }
}
