/*
 * Checks banner containers created by the CAS manager. A filled banner attaches one child and
 * removes it on destroy. A destroyed container serves nothing. A disabled or missing banner
 * placement reports error 1002. The last page content appears when every network fails. Two
 * further tests work directly on single units: disposing a LastPageAd, and the size choice of the
 * Vungle banner adapter.
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.lastpagead.LastPageAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * extra is inserted after the waterfall array inside the banner object. For example, ",
     * \"enabled\": false" turns the placement off.
     */
    private fun settings(id: String, extra: String = "") = """
        { "id": "$id", "networks": { "Vungle": { "id": "vungle-app" }, "MyTarget": { "id": "mt-app" } },
          "banner": { "waterfall": [ { "net": "Vungle", "id": "BANNER-1", "cpm": 1.0 },
                                     { "net": "MyTarget", "id": "201", "cpm": 0.5 } ] $extra } }
    """

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun bannerIsAttachedAndDestroyed() {
        val manager = CAS.buildManager(activity, settings("banner"))
        val container = manager.createBanner(activity)
        val events = TestSupport.Events()
        container.callback = events
        activity.setContentView(container)
        TestSupport.until("banner shown") { events.list.contains("shown") }
        assertEquals(1, container.childCount)
        // Vungle, at cpm 1.0, is listed ahead of MyTarget at 0.5 and is the network expected to
        // fill.
        assertEquals("Vungle", events.impression!!.network())
        container.destroy()
        TestSupport.until("banner closed") { events.list.contains("closed") }
        assertEquals(0, container.childCount)
    }

    @Test
    fun destroyedContainerIsNotServedAndDisabledOrMissingPlacementAnswers1002() {
        val destroyed = CAS.buildManager(activity, settings("gone")).createBanner(activity)
        val events = TestSupport.Events()
        destroyed.callback = events
        destroyed.destroy()
        // A load after destroy must add no child and fire no callback, even after 3 s of scheduler
        // time.
        destroyed.load()
        TestSupport.advance(3_000)
        assertEquals(0, destroyed.childCount)
        assertTrue(events.list.isEmpty())

        // Runs once with the placement disabled and once with no banner section at all; both cases
        // must end with error code 1002.
        for (json in listOf(settings("off", ", \"enabled\": false"), "{ \"id\": \"none\" }")) {
            val container = CAS.buildManager(activity, json).createBanner(activity)
            val failed = TestSupport.Events()
            container.callback = failed
            TestSupport.until("error 1002") { failed.list.isNotEmpty() }
            assertEquals(1002, container.lastError!!.code)
        }
    }

    @Test
    fun lastPageAdShowsWhenNothingFills() {
        // Both networks are set to fail their loads, which leaves only the last page content to
        // show.
        com.vungle.warren.Vungle.loadErrorCode = 1
        com.my.target.common.MyTargetManager.noAdReason = "No ads"
        val lastPage = """ }, "lastPage": { "headline": "Our app", "url": "https://example.com" """
        // The lastPage fragment closes the banner object and opens its own object, so lastPage
        // becomes a top-level key next to banner.
        val manager = CAS.buildManager(activity, settings("last", lastPage).replace("} } }", "} }"))
        val container = manager.createBanner(activity)
        TestSupport.until("last page shown") { container.isLastPageShown && container.childCount == 1 }
        // Another second passes to confirm the last page is not replaced soon after it is shown.
        TestSupport.advance(1_000)
        assertTrue(container.isLastPageShown)
        assertEquals("Our app", (container.getChildAt(0) as android.widget.TextView).text.toString())
    }

    @Test // A disposed banner unit takes the view it showed out of that view's parent.
    fun disposedBannerViewLeavesItsParent() {
        val unit = LastPageAd(activity, LastPageAdContent("Our app", "https://example.com"), AdType.Banner, AdSize.BANNER)
        val parent = android.widget.FrameLayout(activity)
        parent.addView(unit.createView())
        unit.disposeSafely()
        TestSupport.advance(100)
        assertEquals(0, parent.childCount)
    }

    @Test
    fun bestSizeAndLayoutParamsFollowTheContainer() {
        com.cleversolutions.internal.ServiceLocator.attach(activity)
        val density = activity.resources.displayMetrics.density
        val unit = com.cleversolutions.adapters.vungle.VungleBannerAdapter("P", null)
        // Each requested size maps to a sizeIndex: 320x50 gives 0, 800x300 gives 2 and 100x30
        // gives -1. The layout params use MEDIUM_RECTANGLE only for index 2, and BANNER otherwise,
        // including -1.
        for ((size, expected) in listOf(AdSize(320, 50) to 0, AdSize(800, 300) to 2, AdSize(100, 30) to -1)) {
            unit.setSize(size)
            assertEquals(expected, unit.sizeIndex)
            val best = if (expected == 2) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER
            val params = unit.createLayoutParams()
            // The expected pixel size is dp times density, rounded to the nearest pixel. For
            // example, 320 dp at density 1.5 gives (480 + 0.5).toInt() = 480.
            assertEquals((best.width * density + 0.5f).toInt(), params.width)
            assertEquals((best.height * density + 0.5f).toInt(), params.height)
        }
    }
}
