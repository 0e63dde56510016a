/*
 * Obtains a bid for an AdColony zone. requestBid checks that the request has an IP address, asks
 * the AdColony SDK for signals, and on either SDK outcome schedules buildBidRequest through
 * Scheduler.execute. buildBidRequest writes a JSON bid request carrying the signals, the zone, the
 * app and publisher IDs and the BiddingRequest's own sections, then posts it to the RTB endpoint.
 * onResponse parses the reply and turns a missing bid into a BidError. Once a bid exists,
 * createAgent builds the banner or full-screen agent that loads the returned ad markup for the
 * chosen adType.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.a
import com.adcolony.sdk.n
import com.cleversolutions.adapters.AdColonyAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Scheduler
import java.util.UUID
import org.json.JSONObject
import org.json.JSONStringer

internal class AdColonyBidder(
    adType: Int,
    data: AdInfo,
    private val zoneId: String,
    private val adapter: AdColonyAdapter,
    private val bannerSize: AdSize?
) : BidAgent(adType, data, true) {

    companion object {
        /**
         * Both SDK callbacks route through here; onFailure passes null signals, which
         * buildBidRequest turns into a "Collect signals failed" error.
         */
        private fun collectSignalsFor(bidder: AdColonyBidder, request: BiddingRequest, signals: String?) {
            bidder.runCollectTask(request, signals)
        }

        private fun collectInBackground(bidder: AdColonyBidder, request: BiddingRequest, signals: String?) {
            bidder.buildBidRequest(request, signals)
        }
    }

    private fun runCollectTask(request: BiddingRequest, signals: String?) {
        // Building runs inside Scheduler.execute instead of directly within the SDK's signal
        // callback.
        Scheduler.execute {
            collectInBackground(this, request, signals)
        }
    }

    // Builds the bid request JSON with the collected AdColony signals and sends it to the RTB endpoint.
    private fun buildBidRequest(request: BiddingRequest, signals: String?) {
        if (signals == null || signals.isEmpty()) {
            onError(BidError(0, "Collect signals failed", null))
            return
        }
        // The same random UUID serves as both the request id and the single impression id.
        lastRequestId = UUID.randomUUID().toString()
        // Each JSONStringer call returns the same stringer, so imp, banner, app and publisher
        // below all refer to this json object. Nesting comes only from the order of the
        // object/endObject and array/endArray calls, and every opening call must stay paired with
        // its closing call.
        val json = JSONStringer().`object`()

        json.key("id").value(lastRequestId)

        val imp = json.key("imp").array().`object`()
        imp.key("id").value(lastRequestId)
        imp.key("displaymanagerver").value(a.x())

        request.impression(json)

        // The next endObject closes ext, which leaves the writer inside the impression for the
        // format sections.
        imp.key("ext").`object`()
        imp.key("adc_data").value(signals)
        imp.key("adc_zone_id").value(zoneId)
        imp.key("adc_app_id").value(adapter.appID)
        json.endObject()

        val bannerHeight = bannerSize?.height
        if (bannerHeight == null) {
            // For adType 2, a banner section at pos 7 and instl 1 are written before the video
            // section; any other type without a banner size gets the video section only.
            if (adType == 2) {
                imp.key("banner").`object`().key("pos").value(7L)
                request.writeFormat(json)
                json.endObject()
                imp.key("instl").value(1L)
            }
            imp.key("video").`object`()
            request.writeFormat(json)
            imp.key("mimes").array().value("video/mp4").endArray()
            imp.key("skip").value(1L)
            imp.key("skipmin").value(6L)
            imp.key("skipafter").value(5L)
            imp.key("minduration").value(0L)
            imp.key("maxduration").value(60L)
            imp.key("linearity").value(1L)
            json.endObject()
        } else {
            val banner = imp.key("banner").`object`()
            // The height picks one of three fixed sizes: 250 or more gives 300x250, 90 to 249
            // gives 728x90, and anything lower, such as 50, gives 320x50.
            if (bannerHeight > 249) {
                banner.key("h").value(250L)
                banner.key("w").value(300L)
            } else if (bannerHeight > 89) {
                banner.key("h").value(90L)
                banner.key("w").value(728L)
            } else {
                banner.key("h").value(50L)
                banner.key("w").value(320L)
            }
            // The banner object is still open here, so these mimes are written inside banner.
            json.key("mimes").array()
                .value("text/html")
                .value("text/javascript")
                .value("image/gif")
                .value("image/png")
                .value("image/jpeg")
                .endArray()
            json.endObject()
        }
        // Closes the impression object, then the imp array.
        json.endObject()
        json.endArray()

        val app = json.key("app").`object`()
        app.key("id").value(adapter.appID)
        val publisher = app.key("publisher").`object`()
        publisher.key("id").value(adapter.getAppPublisherId())
        // Publisher must be closed before request.app writes, so that those fields go into app and
        // not into publisher.
        publisher.endObject()
        request.app(json)
        json.endObject()

        json.key("device").`object`()
        request.device(json)
        json.endObject()

        json.key("regs").`object`()
        request.regs(json)
        json.endObject()

        json.key("user").`object`()
        request.user(json)
        json.endObject()

        // These are root-level fields, and the final endObject closes the top-level object opened
        // at the start.
        json.key("at").value(2L)
        json.key("displaymanagerver").value(a.x())
        request.source(json)
        json.endObject()

        val url = "https://rtb.adcolony.com/bid_request?ssp_id=" + adapter.getSspId()
        sendRequestWithBody(url, json.toString())
    }

    /**
     * Picks the agent by adType: 1 gives a banner, 2 gives a full-screen agent without a reward
     * requirement, and 4 gives one that requires a reward zone; any other value throws
     * NotImplementedError.
     */
    override fun createAgent(): BaseMediationAd {
        return when (adType) {
            1 -> {
                BannerAgent(zoneId, adMarkup)
            }
            2 -> {
                FullscreenAgent(zoneId, false, adMarkup)
            }
            4 -> {
                FullscreenAgent(zoneId, true, adMarkup)
            }
            else -> throw NotImplementedError()
        }
    }

    override fun onResponse(response: JSONObject) {
        parseBid(response)
        // optInt yields 0 when nbr is absent, so a response with neither a bid nor nbr still
        // reports an error.
        if (bid == null) {
            onError(BidError(0, BidAgent.getErrorMessage(response.optInt("nbr")), response))
            return
        }
        super.onResponse(response)
    }

    override fun requestBid(request: BiddingRequest) {
        // Checked before asking the SDK for signals, so no collection starts without an IP
        // address.
        if (!request.hasIpAddress()) {
            onError(BidError(0, "Ip Address can not be empty", null))
            return
        }
        a.p(object : n {
            override fun onFailure() {
                collectSignalsFor(this@AdColonyBidder, request, null)
            }

            override fun onSuccess(signals: String) {
                collectSignalsFor(this@AdColonyBidder, request, signals)
            }
        })
    }
}
