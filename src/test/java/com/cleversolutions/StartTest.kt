package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val settings = """
        { "id": "start", "debug": true, "networks": { "Vungle": { "id": "vungle-app" }, "MyTarget": { "id": "mt-app" } },
          "interstitial": { "waterfall": [ { "net": "Vungle", "id": "INTER-1", "cpm": 2.0 },
                                           { "net": "MyTarget", "id": "101", "cpm": 1.0 } ] },
          "rewarded": { "waterfall": [ { "net": "MyTarget", "id": "102", "cpm": 1.5 } ] } }
    """

    @Before
    fun setUp() { TestSupport.reset(); org.robolectric.shadows.ShadowLog.stream = System.out }

    @Test
    fun interstitialIsShownAndClosed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = CAS.buildManager(activity, settings)
        TestSupport.until("interstitial ready") { manager.isReady(AdType.Interstitial) }
        val events = TestSupport.Events()
        manager.show(activity, AdType.Interstitial, events)
        try { TestSupport.until("closed") { events.list.contains("closed") } } finally { println(events.list) }
        assertEquals(listOf("shown", "complete", "closed"), events.list)
        assertEquals("Vungle", events.impression!!.network())
        assertEquals(1.8, events.impression!!.cpm(), 1e-9)
    }
}
