/*
 * Runs whole manager flows under Robolectric. It covers showing formats one after another, falling
 * through the waterfall when a network fails to load or initialize, retrying a failed round, and
 * network init locking, timeouts and errors. Network failures are set through static fields such
 * as Vungle.loadErrorCode before a manager is built, and TestSupport.reset runs between cases.
 * show waits until the format is ready, shows it with a recording callback, and returns that
 * callback once it has seen "closed".
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.adapters.VungleAdapter
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.mediation.AdapterResult
import com.cleversolutions.internal.mediation.DebugFlags
import com.vungle.warren.Vungle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val settings = """
        { "id": "start", "networks": { "Vungle": { "id": "vungle-app" }, "MyTarget": { "id": "mt-app" } },
          "interstitial": { "waterfall": [ { "net": "Vungle", "id": "INTER-1", "cpm": 2.0 },
                                           { "net": "MyTarget", "id": "101", "cpm": 1.0 } ] },
          "rewarded": { "waterfall": [ { "net": "MyTarget", "id": "102", "cpm": 1.5 } ] } }
    """
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() = TestSupport.reset()

    private fun show(manager: com.cleversolutions.ads.AdManager, type: AdType): TestSupport.Events {
        TestSupport.until("$type ready") { manager.isReady(type) }
        val events = TestSupport.Events()
        manager.show(activity, type, events)
        TestSupport.until("$type closed") { events.list.contains("closed") }
        return events
    }

    @Test
    fun interstitialThenRewardedAreShownAndClosed() {
        val manager = CAS.buildManager(activity, settings)
        val interstitial = show(manager, AdType.Interstitial)
        assertEquals(listOf("shown", "complete", "closed"), interstitial.list)
        assertEquals("Vungle", interstitial.impression!!.network())
        // Vungle was configured at cpm 2.0, and the impression reports 1.8, which is 2.0 * 0.9.
        assertEquals(1.8, interstitial.impression!!.cpm(), 1e-9)
        val rewarded = show(manager, AdType.Rewarded)
        assertEquals(listOf("shown", "complete", "closed"), rewarded.list)
        assertEquals("MyTarget", rewarded.impression!!.network())
    }

    @Test
    fun nextNetworkServesWhenTheFirstFailsToLoadOrToInitialize() {
        // A placement of its own: the Vungle stand-in keeps loaded ads across tests.
        val settings = settings.replace("INTER-1", "INTER-F")
        Vungle.loadErrorCode = 1
        assertEquals("MyTarget", show(CAS.buildManager(activity, settings), AdType.Interstitial).impression!!.network())
        // Reset runs between the two cases, so the init error is tested on its own with a newly
        // built manager.
        TestSupport.reset()
        Vungle.initErrorCode = 3
        val events = show(CAS.buildManager(activity, settings), AdType.Interstitial)
        assertEquals("MyTarget", events.impression!!.network())
        val vungle = DebugFlags.findNetwork("Vungle")!!
        // After the failed init, the Vungle network stays in state 3 until 30 s have passed, then
        // moves to state 1.
        assertEquals(3, vungle.state)
        TestSupport.advance(30_000)
        assertEquals(1, vungle.state)
    }

    @Test
    fun failedRoundStartsAgainWhenTheRetryIsDue() {
        Vungle.loadErrorCode = 11
        val manager = CAS.buildManager(activity, """{ "id": "retry", "networks": { "Vungle": { "id": "v" } },
            "interstitial": { "waterfall": [ { "net": "Vungle", "id": "INTER-R" } ] } }""")
        // Two one-second steps let the failing round run before the error is cleared. The
        // following 10 s must be enough for the retry to come due and load.
        TestSupport.advance(1_000)
        TestSupport.advance(1_000)
        assertFalse(manager.isReady(AdType.Interstitial))
        Vungle.loadErrorCode = 0
        TestSupport.advance(10_000)
        TestSupport.until("ready after the retry") { manager.isReady(AdType.Interstitial) }
    }

    @Test
    fun lockedNetworkWaitsAndSilentInitTimesOut() {
        var started = 0
        val network = object : MediationNetwork("Silent") {
            override fun getVersionAndVerify() = "1"
            override fun getRequiredVersion() = "1"
            override fun initMain() {
                started++
            }
        }
        // Registering the network in DebugFlags.networks lets it be found by name like the
        // configured networks.
        DebugFlags.networks["Silent"] = network
        Scheduler.execute {
            // Locking before initialize holds the network in state 2 and keeps initMain from
            // running until the network is unlocked.
            network.lockInitializeNetwork("Silent")
            network.initialize()
        }
        TestSupport.idle()
        assertEquals(2, network.state)
        assertEquals(0, started)
        Scheduler.execute { network.unlockInitializeNetwork("Silent") }
        TestSupport.idle()
        assertEquals(1, started)
        // initMain never calls onInitialized, so the state stays 2 until 15 s have passed, then
        // turns to 4.
        TestSupport.advance(14_000)
        assertEquals(2, network.state)
        TestSupport.advance(1_000)
        assertEquals(4, network.state)
    }

    @Test // Without an activity init is tried again 2 s later; a verification that throws without a message fails.
    fun initWaitsForAnActivityAndFailsOnAThrowingVerification() {
        var started = 0
        val late = object : MediationNetwork("Late") {
            override fun getVersionAndVerify() = "1"
            override fun getRequiredVersion() = "1"
            override fun initMain() {
                // The first call throws ActivityNotFoundException, which keeps the state at 2 and
                // retries 2 s later; the second call reports success, giving state 0.
                if (++started == 1) throw android.content.ActivityNotFoundException()
                onInitialized(true, "")
            }
        }
        val broken = object : MediationNetwork("Broken") {
            override fun getVersionAndVerify() = "1"
            override fun getRequiredVersion() = "1"
            override fun initMain() {}
            // The verification throws an exception with no message, so errorMessage becomes the
            // exception's class name and the state becomes 5.
            override fun getVerifyError(): String = throw IllegalStateException()
        }
        Scheduler.execute {
            late.initialize()
            broken.initialize()
        }
        TestSupport.idle()
        assertEquals(2, late.state)
        assertEquals(5, broken.state)
        assertEquals("java.lang.IllegalStateException", broken.errorMessage)
        TestSupport.advance(2_000)
        assertEquals(2, started)
        assertEquals(0, late.state)
    }

    @Test
    fun adaptersAreFoundByNetworkName() {
        // An empty name gives a result marked both empty and failed; an unknown name is marked
        // failed.
        val empty = AdapterResult.create("")
        assertTrue(empty.empty && empty.failed)
        assertTrue(AdapterResult.create("Unknown").failed)
        val vungle = AdapterResult.create("Vungle")
        assertFalse(vungle.failed)
        assertTrue(vungle.adapter is VungleAdapter)
    }
}
