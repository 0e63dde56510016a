/*
 * Bridges two Google mobile ads mediation entry points onto AdMobHelper: the older custom-event
 * banner and interstitial interfaces, and the newer Adapter-based banner, interstitial and
 * rewarded load calls. Each load asks AdMobHelper either to create a banner view or to approve a
 * load through canLoad, then reports success or AdMobHelper.getError() to the caller. The newer
 * path keeps the banner in view and the callback returned by onSuccess in adCallback, which showAd
 * later hands to AdMobHelper. The custom-event path keeps its listener for showInterstitial, so a
 * load must come before the matching show call, and onDestroy clears all three fields.
 */
package com.cleversolutions

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cleversolutions.adapters.admob.AdMobHelper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventListener

class AEvent : Adapter(), CustomEventInterstitial, CustomEventBanner, MediationRewardedAd, MediationBannerAd,
    MediationInterstitialAd {

    /**
     * Holds the banner from the latest loadBannerAd; a failed load also stores null here. getView
     * reads it with !!, so calling getView before a banner load, after a failed one or after
     * onDestroy throws.
     */
    private var view: View? = null
    /**
     * Set from onSuccess in the three load methods and read by showAd; the interstitial and
     * rewarded loads reset it first, so a failed load leaves null rather than the previous ad's
     * callback.
     */
    private var adCallback: MediationAdCallback? = null
    /**
     * Written by both requestBannerAd and requestInterstitialAd, but only showInterstitial reads
     * it.
     */
    private var listener: CustomEventListener? = null

    override fun getSDKVersionInfo(): VersionInfo {
        // Parses the literal as major.minor.patch: "2.8.5" gives VersionInfo(2, 8, 5), and a
        // shorter string such as "2.8" would give (2, 8, 0).
        val versions = "2.8.5".split(".")
        return VersionInfo(
            versions[0].toInt(),
            if (1 < versions.size) versions[1].toInt() else 0,
            if (2 < versions.size) versions[2].toInt() else 0
        )
    }

    override fun getVersionInfo(): VersionInfo = getSDKVersionInfo()

    override fun getView(): View = view!!

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {
        // Reports success at once; the mediation configurations are never read.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        config: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // Reads the "parameter" server value; a null result from createBanner also overwrites any
        // earlier view.
        view = AdMobHelper.createBanner(config.context, config.serverParameters.getString("parameter"))
        if (view != null) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobHelper.getError())
        }
    }

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        adCallback = null
        // The only difference from loadRewardedAd is the value passed to canLoad: 2 here, 4 there.
        if (AdMobHelper.canLoad(config.serverParameters.getString("parameter"), 2)) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobHelper.getError())
        }
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        adCallback = null
        if (AdMobHelper.canLoad(config.serverParameters.getString("parameter"), 4)) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobHelper.getError())
        }
    }

    override fun onDestroy() {
        adCallback = null
        listener = null
        view = null
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun requestBannerAd(
        context: Context,
        listener: CustomEventBannerListener,
        serverParameter: String?,
        size: AdSize,
        mediationAdRequest: MediationAdRequest,
        extras: Bundle?
    ) {
        this.listener = listener
        // This local shadows the view field, so a custom-event banner goes straight to the
        // listener and getView never sees it.
        val view = AdMobHelper.createBanner(context, serverParameter)
        if (view != null) {
            listener.onAdLoaded(view)
        } else {
            listener.onAdFailedToLoad(AdMobHelper.getError())
        }
    }

    override fun requestInterstitialAd(
        context: Context,
        listener: CustomEventInterstitialListener,
        serverParameter: String?,
        mediationAdRequest: MediationAdRequest,
        extras: Bundle?
    ) {
        this.listener = listener
        if (AdMobHelper.canLoad(serverParameter, 2)) {
            listener.onAdLoaded()
        } else {
            listener.onAdFailedToLoad(AdMobHelper.getError())
        }
    }

    override fun showAd(context: Context) {
        // Serves both interstitial and rewarded ads of the newer path, using whichever adCallback
        // the last successful load stored.
        AdMobHelper.showAd(adCallback)
    }

    override fun showInterstitial() {
        AdMobHelper.showInterstitial(listener)
    }
}
