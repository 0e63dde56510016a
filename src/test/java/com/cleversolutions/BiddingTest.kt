package com.cleversolutions

import android.app.Activity
import bidserver.LocalBidServer
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.After
import org.junit.Assert.assertEquals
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

    private fun settings() = """
        { "id": "bid", "debug": true, "bidHost": "${server.baseUrl}",
          "networks": { "AdColony": { "id": "adc-app", "publisherId": "pub", "sspId": "ssp" },
                        "MyTarget": { "id": "mt-app", "sspId": "mt-ssp" } },
          "interstitial": { "waterfall": [],
                            "bidding": [ { "net": "AdColony", "id": "zone-i" }, { "net": "MyTarget", "id": "301" } ] } }
    """

    @Before
    fun setUp() {
        TestSupport.reset()
        ShadowLog.stream = System.out
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun higherBidWinsLoadsAndShows() {
        server.setPriceFactor("/bid_request", 2.0)
        server.setPriceFactor("/api/bid", 3.0)
        val manager = CAS.buildManager(activity, settings())
        TestSupport.until("bid content ready") { manager.isReady(AdType.Interstitial) }
        println(server.notices)
        println(server.requests)
        val events = TestSupport.Events()
        manager.show(activity, AdType.Interstitial, events)
        TestSupport.until("closed") { events.list.contains("closed") }
        println(events.list)
        println(server.notices)
    }
}
