package com.cleversolutions

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.adapters.admob.AdMobHelper
import com.cleversolutions.internal.AdContainer
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.*
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AEventTest {
    class Rec : MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback,
        CustomEventBannerListener, CustomEventInterstitialListener {
        val list: MutableList<String> = Collections.synchronizedList(ArrayList())
        var view: View? = null
        var error: AdError? = null
        var ad: Any? = null
        override fun reportAdImpression() { list += "impression" }
        override fun reportAdClicked() { list += "clicked" }
        override fun onAdClicked() { list += "clicked" }
        override fun onAdOpened() { list += "opened" }
        override fun onAdClosed() { list += "closed" }
        override fun onAdFailedToShow(error: AdError) { list += "showFailed" }
        override fun onVideoStart() { list += "start" }
        override fun onVideoComplete() { list += "complete" }
        override fun onUserEarnedReward(reward: RewardItem) { list += "reward:${reward.amount}" }
        override fun onAdLoaded() { list += "loaded" }
        override fun onAdLoaded(view: View) { this.view = view; list += "loaded" }
        override fun onAdFailedToLoad(error: AdError) { this.error = error; list += "failed" }
        fun <A, C> load(cb: C) = object : MediationAdLoadCallback<A, C> {
            override fun onSuccess(ad: A): C { this@Rec.ad = ad; list += "loaded"; return cb }
            override fun onFailure(error: AdError) { onAdFailedToLoad(error) }
        }
    }

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val request = object : MediationAdRequest {}
    private val settings = """
        { "id": "ae", "debug": true, "networks": { "Vungle": { "id": "vungle-app" }, "MyTarget": { "id": "mt-app" } },
          "interstitial": { "waterfall": [ { "net": "Vungle", "id": "INTER-1", "cpm": 2.0 }, { "net": "MyTarget", "id": "101", "cpm": 1.0 } ] },
          "rewarded": { "waterfall": [ { "net": "MyTarget", "id": "102", "cpm": 1.5 } ] },
          "banner": { "waterfall": [ { "net": "Vungle", "id": "BANNER-1", "cpm": 1.0 }, { "net": "MyTarget", "id": "201", "cpm": 0.5 } ] } }
    """

    private fun params(id: String?) = Bundle().apply { putString("parameter", id) }

    private fun bannerShown(view: View?) {
        val container = view as AdContainer
        assertSame(CAS.getManager("ae"), container.manager)
        TestSupport.until("banner shown") { container.childCount == 1 }
    }

    private fun ready(type: AdType) = TestSupport.until("$type ready") { CAS.getManager("ae")!!.isReady(type) }

    private fun closed(rec: Rec) = TestSupport.until("closed") { rec.list.contains("closed") }

    @Before
    fun setUp() { TestSupport.reset(); CAS.buildManager(activity, settings) }

    // loadBannerAd/loadInterstitialAd/loadRewardedAd + showAd forward the ad and its events
    @Test
    fun mediationPathLoadsAndForwardsEvents() {
        val banner = Rec()
        AEvent().loadBannerAd(MediationBannerAdConfiguration(activity, params("ae")), banner.load(banner))
        assertEquals(listOf("loaded"), banner.list)
        bannerShown((banner.ad as MediationBannerAd).view)

        ready(AdType.Interstitial)
        val inter = Rec()
        val interAd = AEvent()
        interAd.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params("ae")), inter.load(inter))
        interAd.showAd(activity)
        closed(inter)
        assertEquals(listOf("loaded", "opened", "impression", "closed"), inter.list)

        ready(AdType.Rewarded)
        val rew = Rec()
        val rewAd = AEvent()
        rewAd.loadRewardedAd(MediationRewardedAdConfiguration(activity, params("ae")), rew.load(rew))
        rewAd.showAd(activity)
        closed(rew)
        assertEquals(listOf("loaded", "opened", "start", "impression", "complete", "reward:1", "closed"), rew.list)
    }

    // requestBannerAd/requestInterstitialAd + showInterstitial report to the listener
    @Test
    fun customEventPathLoadsAndForwardsEvents() {
        val banner = Rec()
        AEvent().requestBannerAd(activity, banner, "ae", AdSize(320, 50), request, null)
        assertEquals(listOf("loaded"), banner.list)
        bannerShown(banner.view)

        ready(AdType.Interstitial)
        val inter = Rec()
        val event = AEvent()
        event.requestInterstitialAd(activity, inter, "ae", request, null)
        event.showInterstitial()
        closed(inter)
        assertEquals(listOf("loaded", "opened", "closed"), inter.list)
    }

    // unknown manager answers code 0, nothing ready 1001, and the version is 2.8.5
    @Test
    fun failuresAnswerGetErrorAndVersionIs285() {
        CAS.buildManager(activity, """{ "id": "empty", "networks": {} }""")
        for ((id, code) in listOf("nope" to 0, null to 0, "empty" to 1001)) {
            val rec = Rec()
            val e = AEvent()
            e.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params(id)), rec.load(rec))
            e.loadRewardedAd(MediationRewardedAdConfiguration(activity, params(id)), rec.load(rec))
            e.requestInterstitialAd(activity, rec, id, request, null)
            if (code == 0) {
                e.loadBannerAd(MediationBannerAdConfiguration(activity, params(id)), rec.load(rec))
                e.requestBannerAd(activity, rec, id, AdSize(320, 50), request, null)
            }
            assertEquals(List(if (code == 0) 5 else 3) { "failed" }, rec.list)
            assertSame(AdMobHelper.getError(), rec.error)
            assertEquals(code, rec.error!!.code)
        }
        assertEquals("2.8.5", AEvent().sdkVersionInfo.toString())
        assertEquals("2.8.5", AEvent().versionInfo.toString())
    }
}
