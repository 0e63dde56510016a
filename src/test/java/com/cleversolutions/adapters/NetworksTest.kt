package com.cleversolutions.adapters

import android.app.Activity
import bidserver.LocalBidServer
import com.cleversolutions.TestSupport
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworksTest {
    private val server = LocalBidServer()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private val networks = """ "AdColony": { "id": "adc-app", "publisherId": "pub", "sspId": "ssp" },
        "Mintegral": { "id": "mb-app", "key": "mb-key" }, "MyTarget": { "id": "mt-app", "sspId": "mt-ssp" },
        "Vungle": { "id": "vungle-app" } """

    private fun settings(format: String, list: String, net: String, id: String) = """
        { "id": "$net-$format-$list", "bidHost": "${server.baseUrl}", "networks": { $networks },
          "$format": { "$list": [ { "net": "$net", "id": "$id", "placement": "pl", "cpm": 1.0 } ] } }
    """

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.stop()

    /** Serves one unit of the network and format, and returns the callback events. */
    private fun serve(format: String, list: String, net: String, id: String): List<String> {
        TestSupport.reset()
        val manager = CAS.buildManager(activity, settings(format, list, net, id))
        val events = TestSupport.Events()
        if (format == "banner") {
            val container = manager.createBanner(activity)
            container.callback = events
            TestSupport.until("$net banner shown") { events.list.contains("shown") }
            container.destroy()
        } else {
            val type = if (format == "rewarded") AdType.Rewarded else AdType.Interstitial
            TestSupport.until("$net $format ready") { manager.isReady(type) }
            manager.show(activity, type, events)
        }
        TestSupport.until("$net $format closed") { events.list.contains("closed") }
        assertEquals("$net $format", net, events.impression!!.network())
        return events.list
    }

    @Test
    fun everyNetworkServesEachFormat() {
        val cases = listOf(
            arrayOf("AdColony", "bidding", "zone"), arrayOf("Mintegral", "bidding", "77"),
            arrayOf("MyTarget", "bidding", "301"), arrayOf("MyTarget", "waterfall", "302"),
            arrayOf("Vungle", "waterfall", "PLACEMENT")
        )
        for ((net, list, id) in cases) {
            assertEquals(listOf("shown", "closed"), serve("banner", list, net, id))
            assertEquals(listOf("shown", "complete", "closed"), serve("interstitial", list, net, id))
            if (net != "Vungle") {
                assertEquals(listOf("shown", "complete", "closed"), serve("rewarded", list, net, id))
            }
        }
    }
}
