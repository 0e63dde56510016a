/*
 * Exercises the bidding path against a LocalBidServer. The server starts before and stops after
 * each test, and it records request bodies and notice paths. settings points bidHost at the server
 * and lists three bidders for the chosen format; the one carrying a "mediation" value is the cross
 * mediation unit that gets dropped. The tests cover auction notices, the request shape per format,
 * error logging and retry delays, bidding after a failed network init, clearing prices, and raw
 * HTTP and response parsing.
 */
package com.cleversolutions

import android.app.Activity
import bidserver.LocalBidServer
import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.adapters.mytarget.MyTargetBidder
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.Bid
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.bidding.BidRequestTask
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.bidding.BiddingUtils
import com.cleversolutions.internal.bidding.CrossMediationBidAgent
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    private val server = LocalBidServer()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * One unit entry shared by the bidders this test builds directly.
     */
    private val info = AdsSettingsData.UnitInfo("MyTarget", JSONObject().put("id", "1"))

    private fun settings(format: String) = """
        { "id": "bid", "debug": true, "bidHost": "${server.baseUrl}",
          "networks": { "AdColony": { "id": "adc-app", "sspId": "ssp" }, "MyTarget": { "id": "mt-app" } },
          "$format": { "size": [728, 90], "bidding": [ { "net": "AdColony", "id": "zone" }, { "net": "MyTarget", "id": "301" },
                                  { "net": "MyTarget", "id": "302", "mediation": "max" } ] } }
    """

    @Before
    fun setUp() {
        TestSupport.reset()
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Parses each recorded request body and returns the first impression object in it.
     */
    private fun requests() = server.requests.map { JSONObject(it).getJSONArray("imp").getJSONObject(0) }

    @Test
    fun higherBidWinsAtTheClearingPriceAndLoserIsNotified() {
        // The two bid endpoints scale their prices by different factors, so one bidder clearly
        // outbids the other.
        server.setPriceFactor("/bid_request", 2.0)
        server.setPriceFactor("/api/bid", 3.0)
        val manager = CAS.buildManager(activity, settings("interstitial"))
        TestSupport.until("bid content ready") { manager.isReady(AdType.Interstitial) }
        // The winner is charged the clearing price, not its own bid. The message argument prints
        // the actual notice if the check fails.
        assertTrue(server.notices[0], server.notices[0].startsWith("/win?price=1.0000"))
        assertEquals("/loss?price=1.5000&reason=102", server.notices[1])
        // Two bidders asked: the cross mediation unit was dropped.
        assertEquals(2, requests().size)
        for (imp in requests()) {
            assertEquals(1, imp.getInt("instl"))
            assertEquals(7, imp.getJSONObject("banner").getInt("pos"))
            assertEquals("video/mp4", imp.getJSONObject("video").getJSONArray("mimes").getString(0))
        }
        val events = TestSupport.Events()
        manager.show(activity, AdType.Interstitial, events)
        TestSupport.until("closed") { events.list.contains("closed") }
        assertEquals("MyTarget", events.impression!!.network())
        assertTrue(server.notices.contains("/bill?price=1.0000"))
    }

    @Test
    fun bannerRequestsTakeTheSizeFromTheHeight() {
        CAS.buildManager(activity, settings("banner"))
        // Waits for both bidders' requests. The [728, 90] size from settings must arrive
        // unchanged, and banner requests send no video object.
        TestSupport.until("two bid requests") { server.requests.size >= 2 }
        for (imp in requests().take(2)) {
            assertEquals(728, imp.getJSONObject("banner").getInt("w"))
            assertEquals(90, imp.getJSONObject("banner").getInt("h"))
            assertFalse(imp.has("video"))
        }
    }

    @Test
    fun noBidReasonIsReportedAndFailedBiddersRetryByCode() {
        ShadowLog.clear()
        // /api/bid answers with no bid and reason 2, which must appear in the CAS log as an
        // Invalid Request failure.
        server.setNoBid("/api/bid", 2)
        CAS.buildManager(activity, settings("rewarded"))
        TestSupport.until("no bid logged") {
            ShadowLog.getLogsForTag("CAS").any { it.msg.contains("[MyTarget] Bid failed: Invalid Request") }
        }
        val bidder = MyTargetBidder(2, info, 1, null, MyTargetAdapter())
        // Each error code sets its own retry delay: 2 waits 10 s, 6 waits 360 s and 0 waits 5 s.
        // Checking 100 ms before the delay and again at it fixes the exact value.
        for ((code, delay) in listOf(2 to 10_000L, 6 to 360_000L, 0 to 5_000L)) {
            // The error is reported on the scheduler and then idled, so the delay starts from the
            // current virtual time.
            Scheduler.execute { bidder.reportBidError(BidError(code, "error"), 5L) }
            TestSupport.idle()
            TestSupport.advance(delay - 100)
            assertFalse("code $code", bidder.isRetryDue())
            TestSupport.advance(100)
            assertTrue("code $code", bidder.isRetryDue())
        }
        val cross = CrossMediationBidAgent(2, info, "max")
        // BiddingManager removes the cross mediation agent from bidItems and keeps only the
        // MyTarget bidder.
        assertEquals(listOf(bidder), BiddingManager(AdType.Rewarded, mutableListOf(cross, bidder), WeakReference(null)).bidItems)
    }

    @Test
    fun biddingNetworkRestoredAfterAFailedInitIsInitializedAgain() {
        // An empty AdColony app id makes that network's init fail. After 31 s of virtual time,
        // rewarded content must still become ready and show twice in a row.
        val manager = CAS.buildManager(activity, settings("rewarded").replace("adc-app", ""))
        TestSupport.until("first bid content ready") { manager.isReady(AdType.Rewarded) }
        TestSupport.advance(31_000)
        for (i in 1..2) {
            TestSupport.until("bid content ready") { manager.isReady(AdType.Rewarded) }
            val events = TestSupport.Events()
            manager.show(activity, AdType.Rewarded, events)
            TestSupport.until("closed") { events.list.contains("closed") }
            assertEquals("MyTarget", events.impression!!.network())
        }
    }

    @Test
    fun winNoticeCarriesTheClearingPrice() {
        fun bidder(price: Double) = MyTargetBidder(2, info, 1, null, MyTargetAdapter()).also {
            // The escaped dollar keeps ${AUCTION_PRICE} as literal text in nurl, so the macro can
            // be replaced when the notice is sent.
            it.bid = Bid(JSONObject().put("price", price).put("nurl", server.baseUrl + "/win?p=\${AUCTION_PRICE}"), "", "", "USD")
        }
        val winner = bidder(2.0)
        val others = listOf(bidder(0.5), bidder(1.5), bidder(2.5))
        // Both notices are sent on the scheduler. The expected list fixes the price for each case:
        // 1.5 for the winner among bids of 0.5, 1.5 and 2.5, and 1.6 for the lone bidder.
        Scheduler.execute { BiddingManager(AdType.Interstitial, (others + winner).toMutableList(), WeakReference(null)).sendWinNotice(winner, 1.0) }
        val alone = bidder(2.0)
        Scheduler.execute { BiddingManager(AdType.Interstitial, mutableListOf(alone), WeakReference(null)).sendWinNotice(alone, 0.0) }
        TestSupport.until("notices") { server.notices.size == 2 }
        assertEquals(listOf("/win?p=1.5000", "/win?p=1.6000"), server.notices)
    }

    @Test
    fun httpFailuresAndResponsesAreParsed() {
        val errors = ArrayList<BidError>()
        val listener = object : BidListener {
            override fun onError(error: BidError) {
                errors.add(error)
            }
            override fun onResponse(response: JSONObject) {}
        }
        // An unknown path answers 404, and the closed localhost port 1 fails the connection, which
        // gives error code 2.
        BidRequestTask(server.baseUrl + "/unknown", "{}", null, null, listener).run()
        BidRequestTask("http://127.0.0.1:1/bid", "{}", null, 500, listener).run()
        assertEquals(404, errors[0].json!!.getInt("status"))
        assertEquals(2, errors[1].code)
        // Each ${'$'} writes a literal dollar, so the lurl keeps all four macros for buildLossUrl
        // to fill.
        val response = JSONObject("""{ "id": "r1", "cur": "EUR", "seatbid": [ { "seat": "s", "bid": [
            { "id": "a", "impid": "i", "price": 0.7 }, { "id": "b", "impid": "i", "price": 1.2,
              "lurl": "x?p=${'$'}{AUCTION_PRICE}&r=${'$'}{AUCTION_LOSS}&b=${'$'}{AUCTION_BID_ID}&c=${'$'}{AUCTION_CURRENCY}" } ] } ] }""")
        // The response id matches, so toBid returns the bid priced 1.2 rather than the one at 0.7.
        val bid = BiddingUtils.toBid(response, "r1")!!
        assertEquals(1.2, bid.price, 0.0)
        // The macros are filled with the price to four decimals, the loss reason, the bid id and
        // the response currency.
        assertEquals("x?p=0.9000&r=102&b=b&c=EUR", bid.buildLossUrl(102, 0.9))
        // A request id that does not match the response yields no bid.
        assertEquals(null, BiddingUtils.toBid(response, "other"))
    }
}
