/*
 * Shared helpers for the Robolectric tests. idle runs pending work on the main looper and on every
 * live worker looper. advance moves the fake clock, then idles. until repeats advance until a
 * condition holds or a wall-clock timeout fails the test. reset returns static flags, registered
 * managers, targeting and the SDK failure switches to their defaults, and tests call it before
 * building anything. Events appends one string per callback, so tests can compare the exact event
 * order.
 */
package com.cleversolutions

import android.os.Looper
import com.adcolony.sdk.a
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.mediation.DebugFlags
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.mbbid.out.BidManager
import com.my.target.common.MyTargetManager
import com.vungle.warren.Vungle
import java.time.Duration
import java.util.Collections
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

/**
 * Drives the main and worker loopers, and resets the SDK's global state between tests.
 */
object TestSupport {
    fun idle() {
        // Three passes, because work run on one looper can post new messages to another, for
        // example a worker posting back to main; a single pass could leave those follow-up
        // messages unrun.
        for (i in 0 until 3) {
            shadowOf(Looper.getMainLooper()).idle()
            for (looper in ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.thread.isAlive) shadowOf(looper).idle()
            }
        }
    }

    fun until(message: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // fail throws, so a timed-out wait ends the test instead of looping on.
            if (System.currentTimeMillis() > end) fail("Timed out waiting for: $message")
            // The fake clock moves 50 ms a pass, so short delays (disposal after a close) run.
            advance(50)
            // A short real sleep gives threads that the fake clock does not drive time to progress
            // between passes.
            Thread.sleep(2)
        }
    }

    fun advance(ms: Long) {
        // Moving the fake clock makes delayed looper messages due; idle then runs them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        idle()
    }

    fun reset() {
        DebugFlags.networks.clear()
        DebugFlags.bidHost = null
        DebugFlags.setLockedNetworks(Collections.synchronizedList(mutableListOf()))
        CAS.managers.clear()
        CAS.targetingOptions.age = 0
        CAS.targetingOptions.gender = 0
        // With null, every AdColony zone fills again.
        a.noFillZone = null
        Vungle.initErrorCode = 0
        Vungle.loadErrorCode = 0
        BidManager.bidError = null
        MBridgeSDK.loadError = null
        MyTargetManager.noAdReason = null
    }

    /** Records the callback events in order. */
    open class Events : AdCallback {
        /**
         * Synchronized so the test thread can read it while callbacks append from another thread.
         */
        val list: MutableList<String> = Collections.synchronizedList(ArrayList())
        var impression: AdImpression? = null

        override fun onShown(impression: AdImpression) {
            // Kept so tests can check which network served the ad.
            this.impression = impression
            list.add("shown")
        }

        override fun onShowFailed(message: String) {
            list.add("failed:$message")
        }

        override fun onClicked() {
            list.add("clicked")
        }

        override fun onComplete() {
            list.add("complete")
        }

        override fun onClosed() {
            list.add("closed")
        }
    }
}
