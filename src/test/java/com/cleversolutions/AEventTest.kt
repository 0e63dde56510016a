/*
 * Drives the AEvent adapter through both of its entry points, the mediation load callbacks and the
 * CustomEvent request listeners, against a CAS manager built from inline JSON under Robolectric.
 * Rec records each callback as a string in a list, so a test can compare the exact order of
 * events. TestSupport.until polls until a condition holds. setUp resets shared state and rebuilds
 * the "ae" manager before each test, and every test depends on that.
 */
package com.cleversolutions

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.cleversolutions.adapters.admob.AdMobHelper
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AdContainer
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.*
import com.google.android.gms.ads.mediation.customevent.*
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.Collections
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AEventTest {
    /**
     * Implements every callback and listener interface the adapter can receive, so one recorder
     * serves all formats. Load outcomes also keep the last ad or error for later checks.
     */
    class Rec : MediationRewardedAdCallback, MediationInterstitialAdCallback, MediationBannerAdCallback,
        CustomEventBannerListener, CustomEventInterstitialListener {
        val list = Collections.synchronizedList(ArrayList<String>())
        var error: AdError? = null
        var ad: Any? = null
        override fun reportAdImpression() { list += "impression" }
        override fun reportAdClicked() { list += "clicked" }
        override fun onAdClicked() { list += "clicked" }
        override fun onAdOpened() { list += "opened" }
        override fun onAdClosed() { list += "closed" }
        override fun onAdFailedToShow(error: AdError) { list += "showFail" }
        override fun onVideoStart() { list += "start" }
        override fun onVideoComplete() { list += "complete" }
        override fun onUserEarnedReward(reward: RewardItem) { list += "reward:${reward.amount}" }
        override fun onAdLoaded() { list += "loaded" }
        override fun onAdLoaded(view: View) { ad = view; list += "loaded" }
        override fun onAdFailedToLoad(error: AdError) { this.error = error; list += "failed" }
        /**
         * onSuccess stores the ad, appends "loaded" and returns cb, which the adapter then uses
         * for show events. onFailure goes through onAdFailedToLoad, so mediation failures are
         * counted the same way as CustomEvent failures.
         */
        fun <A, C> load(cb: C) = object : MediationAdLoadCallback<A, C> {
            override fun onSuccess(ad: A): C { this@Rec.ad = ad; list += "loaded"; return cb }
            override fun onFailure(error: AdError) = onAdFailedToLoad(error)
        }
        /**
         * The delegating object forwards to this Rec, so show events sent to the returned callback
         * still land in this recorder's list.
         */
        fun inter() = load<MediationInterstitialAd, MediationInterstitialAdCallback>(object : MediationInterstitialAdCallback by this {})
        fun banner() = load<MediationBannerAd, MediationBannerAdCallback>(object : MediationBannerAdCallback by this {})
    }

    private val act: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val req = object : MediationAdRequest {}
    /**
     * Puts the manager id under the key "parameter". A null id stores a null value, which
     * failuresAndVersion uses as one of its failing cases.
     */
    private fun p(id: String?) = Bundle().apply { putString("parameter", id) }

    /**
     * Checks that the banner view is an AdContainer bound to the "ae" manager, then waits until it
     * holds exactly one child.
     */
    private fun shown(view: View?) {
        assertSame(CAS.getManager("ae"), (view as AdContainer).manager)
        TestSupport.until("shown") { view.childCount == 1 }
    }

    /**
     * Waits for the format to be ready before running the action, then waits until the recorder
     * has seen "closed".
     */
    private fun show(type: AdType, rec: Rec, run: () -> Unit) {
        TestSupport.until("$type ready") { CAS.getManager("ae")!!.isReady(type) }
        run()
        TestSupport.until("closed") { rec.list.contains("closed") }
    }

    @Before
    fun setUp() {
        TestSupport.reset()
        // Builds a two-entry waterfall, Vungle at cpm 2.0 then MyTarget at 1.0. For example,
        // w(101) gives the ids V-101 and 101.
        fun w(n: Int) = """{ "net": "Vungle", "id": "V-$n", "cpm": 2.0 }, { "net": "MyTarget", "id": "$n", "cpm": 1.0 }"""
        CAS.buildManager(act, """{ "id": "ae", "debug": true, "networks": { "Vungle": { "id": "v" }, "MyTarget": { "id": "m" } },
            "interstitial": { "waterfall": [ ${w(101)} ] }, "banner": { "waterfall": [ ${w(201)} ] },
            "rewarded": { "waterfall": [ { "net": "MyTarget", "id": "102", "cpm": 1.5 } ] } }""")
    }

    // Mediation loads reach onSuccess; the banner shows, showAd forwards events of the format it loaded
    @Test
    fun mediationPath() {
        val b = Rec()
        AEvent().loadBannerAd(MediationBannerAdConfiguration(act, p("ae")), b.banner())
        // The banner load reports "loaded" at once; no polling comes before this check.
        assertEquals(listOf("loaded"), b.list)
        shown((b.ad as MediationBannerAd).view)
        val (i, ie) = Rec() to AEvent()
        val (r, re) = Rec() to AEvent()
        // Both full-screen ads are loaded inside the rewarded wait, after the interstitial is
        // ready. Only the rewarded ad is shown here; the interstitial is shown by the next call.
        show(AdType.Rewarded, r) {
            TestSupport.until("interstitial ready") { CAS.getManager("ae")!!.isReady(AdType.Interstitial) }
            re.loadRewardedAd(MediationRewardedAdConfiguration(act, p("ae")), r.load(r))
            ie.loadInterstitialAd(MediationInterstitialAdConfiguration(act, p("ae")), i.inter())
            re.showAd(act)
        }
        assertEquals(listOf("loaded", "opened", "start", "impression", "complete", "reward:1", "closed"), r.list)
        show(AdType.Interstitial, i) { ie.showAd(act) }
        assertEquals(listOf("loaded", "opened", "impression", "closed"), i.list)
    }

    // CustomEvent requests reach onAdLoaded; showInterstitial forwards events
    @Test
    fun customEventPath() {
        val b = Rec()
        AEvent().requestBannerAd(act, b, "ae", AdSize(320, 50), req, null)
        assertEquals(listOf("loaded"), b.list)
        shown(b.ad as View)
        val (i, e) = Rec() to AEvent()
        show(AdType.Interstitial, i) { e.requestInterstitialAd(act, i, "ae", req, null); e.showInterstitial() }
        // The CustomEvent interstitial path records no "impression" entry, unlike the mediation
        // interstitial checked above.
        assertEquals(listOf("loaded", "opened", "closed"), i.list)
    }

    // unknown manager gives code 0, nothing ready 1001; version 2.8.5
    @Test
    fun failuresAndVersion() {
        // A manager with no format sections, so nothing on it can be loaded.
        CAS.buildManager(act, """{ "id": "empty" }""")
        for ((id, code) in listOf("nope" to 0, null to 0, "empty" to 1001)) {
            val (r, e) = Rec() to AEvent()
            e.loadInterstitialAd(MediationInterstitialAdConfiguration(act, p(id)), r.inter())
            e.loadRewardedAd(MediationRewardedAdConfiguration(act, p(id)), r.load(r))
            e.requestInterstitialAd(act, r, id, req, null)
            // Banner calls are made only for the unknown-manager cases. That is why 5 failures are
            // expected for those cases and 3 for the empty manager.
            if (code == 0) {
                e.loadBannerAd(MediationBannerAdConfiguration(act, p(id)), r.banner())
                e.requestBannerAd(act, r, id, AdSize(320, 50), req, null)
            }
            assertEquals(List(if (code == 0) 5 else 3) { "failed" }, r.list)
            // Every failure must carry the same AdError instance that AdMobHelper.getError
            // returns.
            assertSame(AdMobHelper.getError(), r.error)
            assertEquals(code, r.error!!.code)
        }
        assertEquals("2.8.5", AEvent().sdkVersionInfo.toString())
    }
}
