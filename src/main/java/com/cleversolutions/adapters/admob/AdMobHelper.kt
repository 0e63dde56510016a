package com.cleversolutions.adapters.admob

import android.content.Context
import android.view.View
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.customevent.CustomEventListener
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves this SDK's ads to the AdMob custom event. The server parameter of the custom event is
 * the id of a manager built with CAS.buildManager.
 */
object AdMobHelper {
    private const val DOMAIN = "com.cleversolutions.ads"

    @Volatile
    private var lastError = AdError(3, "No Fill", DOMAIN)
    /** The manager that had the format ready when AdMob loaded it, per format. */
    private val readyManagers = ConcurrentHashMap<AdType, AdManager>()

    fun getError(): AdError = lastError

    private fun findManager(parameter: String?): AdManager? {
        val manager = parameter?.let { CAS.getManager(it) }
        if (manager == null) lastError = AdError(0, "Manager not found: $parameter", DOMAIN)
        return manager
    }

    /**
     * The manager's banner view, loading its ad, or null.
     */
    fun createBanner(context: Context, parameter: String?): View? {
        val manager = findManager(parameter) ?: return null
        if (!manager.isEnabled(AdType.Banner)) {
            lastError = AdError(1002, com.cleversolutions.ads.AdError(1002).message, DOMAIN)
            return null
        }
        return manager.createBanner(context)
    }

    /**
     * Whether the manager has an interstitial (format 2) or rewarded (format 4) ad ready; the
     * next show of that format presents it.
     */
    fun canLoad(parameter: String?, format: Int): Boolean {
        val manager = findManager(parameter) ?: return false
        val type = if (format == 4) AdType.Rewarded else AdType.Interstitial
        if (!manager.isReady(type)) {
            lastError = AdError(1001, com.cleversolutions.ads.AdError(1001).message, DOMAIN)
            return false
        }
        readyManagers[type] = manager
        return true
    }

    /**
     * Shows the ready ad, rewarded for a rewarded callback and interstitial otherwise, forwarding
     * its events to the Mediation callback.
     */
    fun showAd(callback: MediationAdCallback?) {
        val rewarded = callback as? MediationRewardedAdCallback
        show(if (rewarded != null) AdType.Rewarded else AdType.Interstitial, object : AdCallback {
            override fun onShown(impression: AdImpression) {
                callback?.onAdOpened()
                rewarded?.onVideoStart()
                callback?.reportAdImpression()
            }

            override fun onShowFailed(message: String) {
                callback?.onAdFailedToShow(AdError(0, message, DOMAIN))
            }

            override fun onClicked() {
                callback?.reportAdClicked()
            }

            override fun onComplete() {
                if (rewarded == null) return
                rewarded.onVideoComplete()
                rewarded.onUserEarnedReward(object : RewardItem {
                    override fun getType(): String = "reward"
                    override fun getAmount(): Int = 1
                })
            }

            override fun onClosed() {
                callback?.onAdClosed()
            }
        })
    }

    /**
     * Shows the ready interstitial, forwarding its events to the CustomEvent listener.
     */
    fun showInterstitial(listener: CustomEventListener?) {
        show(AdType.Interstitial, object : AdCallback {
            override fun onShown(impression: AdImpression) {
                listener?.onAdOpened()
            }

            override fun onShowFailed(message: String) {
                lastError = AdError(0, message, DOMAIN)
                listener?.onAdClosed()
            }

            override fun onClicked() {
                listener?.onAdClicked()
            }

            override fun onComplete() {
            }

            override fun onClosed() {
                listener?.onAdClosed()
            }
        })
    }

    private fun show(type: AdType, callback: AdCallback) {
        val manager = readyManagers[type]
        if (manager == null) {
            callback.onShowFailed(com.cleversolutions.ads.AdError(1001).message)
            return
        }
        manager.show(null, type, callback)
    }
}
