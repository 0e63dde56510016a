/*
 * Reads the sample settings from a classpath resource, lets an intent extra replace their
 * "bidHost", and builds a manager from them. It adds the manager's banner to an empty layout. It
 * then polls until an interstitial is ready and shows it. Once that closes, it does the same for a
 * rewarded ad. The chain ends by setting `finished`, which ExampleRun polls from outside.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.json.JSONObject

/**
 * An app's part: builds the manager from the sample settings, shows a banner, then an
 * interstitial, then a rewarded ad, and prints every callback.
 */
class ExampleActivity : Activity() {
    lateinit var manager: AdManager
    /**
     * Becomes true only after the rewarded ad's onClosed runs.
     */
    var finished = false
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws NullPointerException when the resource is missing, and JSONObject throws
        // JSONException when its text is not valid JSON.
        val settings = JSONObject(javaClass.getResourceAsStream("/sample-settings.json")!!.reader().readText())
        // When the extra is absent, the file's own bidHost is kept.
        intent.getStringExtra("bidHost")?.let { settings.put("bidHost", it) }
        manager = CAS.buildManager(this, settings.toString())
        val layout = LinearLayout(this)
        setContentView(layout)
        val banner = manager.createBanner(this)
        banner.callback = printer(AdType.Banner) {}
        layout.addView(banner)
        // The rewarded poll starts only inside the interstitial's onClosed, so the two ads never
        // overlap.
        showWhenReady(AdType.Interstitial) {
            showWhenReady(AdType.Rewarded) { finished = true }
        }
    }

    private fun showWhenReady(type: AdType, next: () -> Unit) {
        // Retries every 500 ms on the main looper with no limit; under Robolectric the delay
        // elapses only as the clock is advanced.
        if (manager.isReady(type)) manager.show(this, type, printer(type, next))
        else handler.postDelayed({ showWhenReady(type, next) }, 500)
    }

    private fun printer(type: AdType, next: () -> Unit) = object : AdCallback {
        override fun onShown(impression: AdImpression) =
            println("$type shown: ${impression.network()} ${impression.identifier()} cpm ${impression.cpm()}")

        override fun onShowFailed(message: String) = println("$type show failed: $message")

        override fun onClicked() = println("$type clicked")

        override fun onComplete() = println("$type completed")

        override fun onClosed() {
            println("$type closed")
            // Only onClosed moves the chain on; a failed show leaves `finished` false.
            next()
        }
    }
}
