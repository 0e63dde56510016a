/*
 * `main` runs ExampleRun through JUnitCore, prints each failure's trace, and exits with 0 or 1.
 * ExampleRun starts a LocalBidServer and sets a price factor on two paths. It then launches
 * ExampleActivity with the server's baseUrl as "bidHost" and drives the Robolectric loopers until
 * the activity's ad chain finishes. After that it waits for a new interstitial and runs the AdMob
 * part with the manager's id, then the video part. The server is stopped in `finally`, so a failed
 * check still shuts it down.
 */
package com.cleversolutions.example

import android.content.Intent
import android.os.Looper
import bidserver.LocalBidServer
import com.cleversolutions.ads.AdType
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

/**
 * Starts the example under Robolectric: the activity, then AdMob's part, then the video part.
 * The bid server stand-in answers the bidders on this machine.
 */
fun main() {
    val result = JUnitCore.runClasses(ExampleRun::class.java)
    result.failures.forEach { println(it.trace) }
    println(if (result.wasSuccessful()) "Example finished" else "Example failed")
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = LocalBidServer()
        server.start()
        server.setPriceFactor("/bid_request", 2.0)
        server.setPriceFactor("/api/bid", 3.0)
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
                .putExtra("bidHost", server.baseUrl)
            val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
            runUntil { activity.finished }
            // A second wait: the interstitial shown by the activity is gone, and the AdMob part
            // starts only once the manager reports another one ready.
            runUntil { activity.manager.isReady(AdType.Interstitial) }
            // This id is the key under which CAS.buildManager stored the manager, so
            // CAS.getManager can find it again.
            runAdMobPart(activity, activity.manager.id)
            // Advances the clock 2 s so the AdMob part's posted callbacks run before the video
            // part starts.
            runFor(2_000)
            val player = runVideoPart(activity)
            runFor(1_000)
            player.destroy()
            println("Bid server notices: ${server.notices}")
        } finally {
            server.stop()
        }
    }

    /** Runs the main and worker loopers, moving the clock 100 ms a pass. */
    private fun runUntil(condition: () -> Boolean) {
        // Deadline of 60 000 ms; the check throws IllegalStateException once it has passed.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Example timed out" }
            runFor(100)
            // The short sleep lets threads outside the loopers make progress between passes.
            Thread.sleep(2)
        }
    }

    private fun runFor(millis: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
        // The main looper runs first, then every other live looper (such as the SDK's worker).
        shadowOf(Looper.getMainLooper()).idle()
        for (looper in ShadowLooper.getAllLoopers()) {
            // Loopers of dead threads are skipped.
            if (looper != Looper.getMainLooper() && looper.thread.isAlive) shadowOf(looper).idle()
        }
        // Main is idled again so that tasks the workers posted to it run in the same pass.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
