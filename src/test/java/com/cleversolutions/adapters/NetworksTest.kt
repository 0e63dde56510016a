/*
 * Runs each ad network end to end through the mediation manager, against a local bid server
 * started before each test. settings builds a JSON configuration with one unit for a format, list
 * (bidding or waterfall), network and id. serve resets global state, builds a manager from it and
 * waits for the ad to show (banners) or become ready (fullscreen), showing it in the second case.
 * It then waits for closed and returns the event order. Other tests drive single adapter units
 * through Scheduler: a repeated myTarget rewarded load must report once, and injected SDK failures
 * must map to the expected error, retry timing and myTarget targeting.
 */
package com.cleversolutions.adapters

import android.app.Activity
import bidserver.LocalBidServer
import com.adcolony.sdk.a
import com.cleversolutions.TestSupport
import com.cleversolutions.adapters.adcolony.FullscreenAgent
import com.cleversolutions.adapters.mintegral.InterstitialVideoBidAd
import com.cleversolutions.adapters.mytarget.MyTargetBannerAdapter
import com.cleversolutions.adapters.mytarget.MyTargetInterstitialAdapter
import com.cleversolutions.adapters.mytarget.MyTargetRewardedAdapter
import com.cleversolutions.adapters.vungle.VungleInterstitialAdapter
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.mediation.AdUnitListener
import com.cleversolutions.internal.ServiceLocator
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.my.target.ads.MyTargetView
import com.my.target.common.MyTargetManager
import com.vungle.warren.Vungle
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
    /**
     * Built on first use, once per test instance.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private val networks = """ "AdColony": { "id": "adc-app", "publisherId": "pub", "sspId": "ssp" },
        "Mintegral": { "id": "mb-app", "key": "mb-key" }, "MyTarget": { "id": "mt-app", "sspId": "mt-ssp" },
        "Vungle": { "id": "vungle-app" } """

    /**
     * Example: settings("banner", "bidding", "AdColony", "zone") gives id
     * "AdColony-banner-bidding" and a banner bidding list with one AdColony unit, id "zone",
     * placement "pl", cpm 1.0.
     */
    private fun settings(format: String, list: String, net: String, id: String) = """
        { "id": "$net-$format-$list", "bidHost": "${server.baseUrl}", "networks": { $networks },
          "$format": { "$list": [ { "net": "$net", "id": "$id", "placement": "pl", "cpm": 1.0 } ] } }
    """

    /**
     * The server must be running before settings is called, since its baseUrl getter throws while
     * it is stopped.
     */
    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.stop()

    /** Serves one unit of the network and format, and returns the callback events. */
    private fun serve(format: String, list: String, net: String, id: String): List<String> {
        TestSupport.reset()
        val manager = CAS.buildManager(activity, settings(format, list, net, id))
        val events = TestSupport.Events()
        // A banner shows as soon as it loads, so the test waits for shown; the closed wait below
        // then relies on destroy producing closed.
        if (format == "banner") {
            val container = manager.createBanner(activity)
            container.callback = events
            TestSupport.until("$net banner shown") { events.list.contains("shown") }
            container.destroy()
        } else {
            val type = if (format == "rewarded") AdType.Rewarded else AdType.Interstitial
            TestSupport.until("$net $format ready") { manager.isReady(type) }
            // A fullscreen ad must report ready before show; the closed wait below covers the ad
            // finishing.
            manager.show(activity, type, events)
        }
        TestSupport.until("$net $format closed") { events.list.contains("closed") }
        // onShown sets impression, so the !! also asserts that shown arrived.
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
            // Banners give no complete event; interstitial and rewarded both report complete
            // before closed.
            assertEquals(listOf("shown", "closed"), serve("banner", list, net, id))
            assertEquals(listOf("shown", "complete", "closed"), serve("interstitial", list, net, id))
            assertEquals(listOf("shown", "complete", "closed"), serve("rewarded", list, net, id))
        }
    }

    @Test // A second myTarget rewarded load destroys the first ad, so only the new one answers.
    fun myTargetRewardedReloadDestroysTheEarlierAd() {
        TestSupport.reset()
        ServiceLocator.attach(activity)
        val unit = MyTargetRewardedAdapter(7, null)
        val loaded = ArrayList<BaseMediationAd>()
        unit.setLoadListener(object : AdUnitListener {
            override fun onUnitLoaded(unit: BaseMediationAd) {
                loaded.add(unit)
            }
            override fun onUnitFailed(unit: BaseMediationAd) {}
        })
        // Both loads run in one scheduler task, one right after the other.
        Scheduler.execute {
            unit.reset()
            unit.reset()
        }
        TestSupport.advance(1_000)
        // After 1 000 ms of fake time, exactly one onUnitLoaded, for this unit, is expected.
        assertEquals(listOf(unit), loaded)
    }

    @Test
    fun loadFailuresGoThroughEachNetworksMappingAndTargetingReachesMyTarget() {
        TestSupport.reset()
        ServiceLocator.attach(activity)
        // AdColony loads return false and call nothing until configure has succeeded with a
        // non-empty app id.
        a.configure(activity, "adc-app")
        // Loads of zone "empty" answer not filled; the next lines switch on failures for the other
        // three SDKs.
        a.noFillZone = "empty"
        MBridgeSDK.loadError = "EXCEPTION_UNIT_NOT_FOUND"
        MyTargetManager.noAdReason = "No ads"
        Vungle.loadErrorCode = 11
        // Each triple is a unit, its expected errorCode and its expected lastError; for example,
        // Vungle code 11 should give 2 and "No connection", as in the mapping table.
        val cases = listOf(
            Triple(FullscreenAgent("empty", false, null), 3, "No Fill"),
            Triple(InterstitialVideoBidAd(CommonBidRequestParams("pl", "77"), "token"), 6, "EXCEPTION_UNIT_NOT_FOUND"),
            Triple(MyTargetInterstitialAdapter(1, null), 3, "No ads"),
            Triple(VungleInterstitialAdapter("V", null), 2, "No connection")
        )
        for ((unit, code, message) in cases) {
            Scheduler.execute { unit.reset() }
            // The failure arrives asynchronously, so lastError is polled until set.
            TestSupport.until(message) { unit.lastError != null }
            assertEquals(message, unit.lastError)
            assertEquals(code, unit.errorCode)
            // Code 3 retries on the next round; 2 and 6 wait 10 s and 360 s.
            assertEquals(message, code == 3, unit.isRetryDue())
        }
        MyTargetManager.noAdReason = null
        CAS.targetingOptions.age = 30
        // Gender 2 is expected to reach myTarget as 2, and 7 as -1; age 30 passes through in both
        // cases.
        for ((gender, expected) in listOf(2 to 2, 7 to -1)) {
            CAS.targetingOptions.gender = gender
            val banner = MyTargetBannerAdapter(5, null)
            Scheduler.execute { banner.reset() }
            TestSupport.idle()
            // The view from createView is expected to be a MyTargetView carrying the targeting in
            // customParams.
            val params = (banner.createView() as MyTargetView).customParams
            assertEquals(30, params.age)
            assertEquals(expected, params.gender)
        }
    }
}
