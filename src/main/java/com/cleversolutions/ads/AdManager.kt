/*
 * Builds one adapter per network listed in the settings, skipping any that DebugFlags already
 * returns or for which no adapter class exists. Each adapter gets its app id and settings before
 * it is registered. It then creates one mediation manager per waterfall format, using a
 * BannerManager for Banner. Network initialization is posted to the Scheduler worker, so the
 * constructor returns before any network is ready. isReady, show and createBanner all route by
 * format into that map.
 */
package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.AdContainer
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.ServiceLocator
import com.cleversolutions.internal.mediation.AdapterResult
import com.cleversolutions.internal.mediation.BannerManager
import com.cleversolutions.internal.mediation.DebugFlags
import com.cleversolutions.internal.mediation.MediationManager

/**
 * The manager an app builds with [com.cleversolutions.ads.android.CAS.buildManager]: it creates
 * and initializes the networks of its settings and serves each enabled format.
 */
class AdManager internal constructor(context: Context, internal val data: AdsSettingsData) {

    val id: String
        get() = data.id

    /**
     * Holds entries only for formats that have a waterfall; any other format leads to the
     * "disabled" paths below.
     */
    private val managers = HashMap<AdType, MediationManager>()

    internal val bannerManager: BannerManager?
        get() = managers[AdType.Banner] as? BannerManager

    init {
        ServiceLocator.attach(context)
        DebugFlags.configure(data)
        val created = ArrayList<com.cleversolutions.ads.mediation.MediationNetwork>()
        for ((net, info) in data.networks) {
            // A network that DebugFlags.findNetwork already returns is neither created nor
            // initialized again by this manager.
            if (DebugFlags.findNetwork(net) != null) continue
            val adapter = AdapterResult.create(net).adapter
            // A missing adapter only logs a warning; the rest of the manager is still built.
            if (adapter == null) {
                Log.w("CAS", "Adapter not found for network $net")
                continue
            }
            try {
                // appID is set before prepareSettings; if that call throws, the adapter keeps the
                // id but is never registered or initialized.
                adapter.appID = info.identifier
                adapter.prepareSettings(info)
                // Registered only after prepareSettings succeeds.
                DebugFlags.networks[net] = adapter
                created.add(adapter)
            } catch (e: Exception) {
                Log.e("CAS", "Settings of network $net are invalid: $e")
            }
        }
        for (type in data.waterfall.keys) {
            val waterfall = data.waterfall.getValue(type)
            val manager = if (type == AdType.Banner) {
                // Banner gets the BannerManager subclass, which AdContainer reaches through
                // `bannerManager`.
                BannerManager(type, data, waterfall, data.bannerSize)
            } else {
                MediationManager(type, data, waterfall, null)
            }
            manager.attachOwner(this)
            // A WeakReference does not keep the Activity or Context from being collected.
            manager.trackContext(java.lang.ref.WeakReference(context))
            managers[type] = manager
        }
        // Runs on the worker thread only after every format manager exists.
        Scheduler.execute {
            for (network in created) network.initialize()
        }
    }

    fun isEnabled(type: AdType): Boolean = data.enabled.contains(type)

    fun lastPageContent(): LastPageAdContent? = data.lastPage

    /**
     * True when an ad of the format is loaded and may be shown.
     */
    fun isReady(type: AdType): Boolean =
        isEnabled(type) && managers[type]?.requestAd(false) != null

    /**
     * Shows an interstitial or rewarded ad; the callback gets its events, or onShowFailed.
     */
    fun show(activity: Activity?, type: AdType, callback: AdCallback?) {
        val manager = managers[type]
        // A missing manager, a disabled format or Banner all fail with code 1002.
        if (manager == null || !isEnabled(type) || type == AdType.Banner) {
            val message = AdError(1002).message
            // Posted to main even when show is called there, so onShowFailed arrives only after
            // show returns.
            Scheduler.runOnMain { callback?.onShowFailed(message) }
            return
        }
        manager.show(activity, callback, true)
    }

    /**
     * A banner view of the settings' banner size, loading its first ad.
     */
    fun createBanner(context: Context): AdContainer {
        // load only posts work to the worker, so the view comes back empty and fills later.
        val container = AdContainer(context, this, data.bannerSize)
        container.load()
        return container
    }
}
