/*
 * Tests single units outside the full manager flow, after resetting and attaching the activity to
 * ServiceLocator. A Vungle interstitial adapter is set up with a MediationManager and shown
 * through FullscreenContent. A MyTarget banner runs through a real CAS manager. A BaseMediationAd
 * whose load never answers is timed out by UnitTimer.
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.adapters.vungle.VungleInterstitialAdapter
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.ServiceLocator
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.AdUnitListener
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimer
import com.my.target.ads.MyTargetView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Minimal settings, an empty interstitial section and one Vungle network entry, used to set up
     * the adapter.
     */
    private val data = AdsSettingsData(JSONObject("""{ "interstitial": {}, "networks": { "Vungle": { "id": "P" } } }"""))

    @Before
    fun setUp() {
        TestSupport.reset()
        ServiceLocator.attach(activity)
    }

    @Test
    fun fullscreenUnitReportsShownClickedCompletedClosed() {
        val controller = MediationManager(AdType.Interstitial, data, IntArray(0), null)
        val unit = VungleInterstitialAdapter("CORE", null)
        // The unit is given cpm 2.0; the impression later reports 2.0 * 0.9 = 1.8.
        unit.setup(AdType.Interstitial, controller, 2.0, data.networks["Vungle"])
        Scheduler.execute { unit.reset() }
        TestSupport.until("loaded") { unit.isReady() }
        val events = object : TestSupport.Events() {
            override fun onShown(impression: AdImpression) {
                super.onShown(impression)
                // Clicking from inside onShown places "clicked" directly after "shown" in the
                // recorded order.
                unit.onAdClick("CORE")
            }
        }
        Scheduler.execute { FullscreenContent(controller, events).show(unit) }
        TestSupport.until("closed") { events.list.contains("closed") }
        assertEquals(listOf("shown", "clicked", "complete", "closed"), events.list)
        assertEquals(2.0 * 0.9, events.impression!!.cpm(), 1e-9)
    }

    @Test
    fun bannerUnitReportsShownClickedClosed() {
        val manager = CAS.buildManager(activity, """{ "id": "core", "networks": { "MyTarget": { "id": "mt" } },
            "banner": { "waterfall": [ { "net": "MyTarget", "id": "5", "cpm": 1.0 } ] } }""")
        val container = manager.createBanner(activity)
        val events = TestSupport.Events()
        container.callback = events
        TestSupport.until("shown") { events.list.contains("shown") }
        (container.getChildAt(0) as MyTargetView).performClick()
        TestSupport.idle()
        container.destroy()
        TestSupport.until("closed") { events.list.contains("closed") }
        assertEquals(listOf("shown", "clicked", "closed"), events.list)
    }

    @Test
    fun loadThatNeverAnswersTimesOutAsFailure() {
        // Both hooks do nothing, so the load can neither complete nor fail by itself.
        val unit = object : BaseMediationAd() {
            override fun loadContent() {}
            override fun showContent() {}
        }
        val failed = ArrayList<BaseMediationAd>()
        unit.setLoadListener(object : AdUnitListener {
            override fun onUnitLoaded(unit: BaseMediationAd) {}
            override fun onUnitFailed(unit: BaseMediationAd) {
                failed.add(unit)
            }
        })
        val timer = UnitTimer()
        // The unit stays in state 2, loading, after idling. After 10 s it must reach state 4,
        // timed out, with one onUnitFailed call.
        Scheduler.execute { timer.start(unit, 1L) }
        TestSupport.idle()
        assertEquals(2, unit.state)
        TestSupport.advance(10_000)
        assertEquals(listOf(unit), failed)
        assertEquals(4, unit.state)
    }
}
