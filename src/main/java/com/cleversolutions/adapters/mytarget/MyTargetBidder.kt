package com.cleversolutions.adapters.mytarget

import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.ads.bidding.e
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k
import com.my.target.common.f
import org.json.JSONObject
import org.json.JSONStringer
import java.util.UUID

/**
 * Bidding implementation for MyTarget.
 */
class MyTargetBidder(
    adType: Int,
    data: k,
    private val slotId: Int,
    private val adSize: com.cleversolutions.ads.d?,
    private val adapter: MyTargetAdapter
) : e(adType, data, true) {

    /**
     * Holds the id for the price given to S until sendPendingBid sends it. Each new request clears
     * it, so an id from an earlier auction is never sent.
     */
    private var bidId: String? = null

    override fun G(): i {
        // F() chooses the adapter: 1 gives banner, 2 interstitial and 4 rewarded. Any other value
        // throws NotImplementedError.
        return when (F()) {
            1 -> MyTargetBannerAdapter(slotId, this)
            2 -> MyTargetInterstitialAdapter(slotId, this)
            4 -> MyTargetRewardedAdapter(slotId, this)
            else -> throw NotImplementedError()
        }
    }

    override fun S(price: Double, listener: com.cleversolutions.ads.bidding.d) {
        bidId = B()?.a(price)
        super.S(price, listener)
    }

    fun sendPendingBid() {
        // Reading and then clearing the id means at most one O call per stored id.
        val bid = this.bidId ?: return
        this.bidId = null
        O(bid, null)
    }

    override fun h(json: JSONObject) {
        // With no bid, the failure text comes from the response's nbr field. A bid with a null or
        // empty id is also rejected. super.h runs only for a usable bid.
        c0(json)
        val bid = B()
        if (bid == null) {
            c(com.cleversolutions.ads.bidding.c(0, e.m.b(json.optInt("nbr")), json))
            return
        }
        val id = bid.g()
        if (id.isNullOrEmpty()) {
            c(com.cleversolutions.ads.bidding.c(0, "Bid ID is empty", json))
            return
        }
        super.h(json)
    }

    override fun x(request: com.cleversolutions.ads.bidding.a) {
        // If n() is false, no JSON is built and only M is called.
        if (!request.n()) {
            M("Ip Address can not be null")
            return
        }
        val uid = f.a(request.context)
        // Drops any id left from a previous S and passes a new random UUID to U.
        this.bidId = null
        U(UUID.randomUUID().toString())
        val stringer = JSONStringer()
        stringer.`object`().run {
            key("id").value(A())

            key("imp").array().`object`().run {
                key("id").value(A())
                key("tagid").value(slotId.toString())

                request.f(stringer)
                val height = adSize?.b()
                // With no adSize height the imp is fullscreen. F() == 2 adds a banner plus instl
                // 1, every fullscreen imp gets a video object, and skip is 0 only when F() == 4.
                if (height == null) {
                    if (F() == 2) {
                        key("banner").`object`().run {
                            key("pos").value(7L)
                            request.j(stringer)
                            endObject()
                        }
                        key("instl").value(1L)
                    }
                    key("video").`object`().run {
                        request.j(stringer)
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
                        key("skip").value(if (F() == 4) 0L else 1L)
                        key("pos").value(7L)
                        key("companionad").array().`object`().run {
                            key("id").value(A())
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
                request.l(stringer)
                endObject()
            }
            key("device").`object`().run {
                request.m(stringer)
                endObject()
            }
            key("regs").`object`().run {
                request.e(stringer)
                endObject()
            }
            key("user").`object`().run {
                key("id").value(request.b())
                key("ext").`object`().run {
                    key("buyeruid").value(uid)
                    endObject()
                }
                request.d(stringer)
                endObject()
            }
            key("ext").`object`().run {
                key("pid").value(adapter.sspId)
                endObject()
            }
            request.c(stringer)
            endObject()
        }
        val json = stringer.toString()
        P(URL_BID, json)
    }

    override fun y(): String? = B()?.g()

    companion object {
        private const val URL_BID = "https://ad.mail.ru/api/bid"
    }
}
