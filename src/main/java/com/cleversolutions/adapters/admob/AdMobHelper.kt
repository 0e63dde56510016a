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

/**
 * Serves this SDK's ads to the AdMob custom event. The server parameter of the custom event is
 * the id of a manager built with CAS.buildManager.
 */
object AdMobHelper {
    private const val DOMAIN = "com.cleversolutions.ads"

    @Volatile
    private var lastError = AdError(3, "No Fill", DOMAIN)
    private var readyManager: AdManager? = null
    private var readyType = AdType.Interstitial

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
     * ready one is what the next show presents.
     */
    fun canLoad(parameter: String?, format: Int): Boolean {
        val manager = findManager(parameter) ?: return false
        val type = if (format == 4) AdType.Rewarded else AdType.Interstitial
        if (!manager.isReady(type)) {
            lastError = AdError(1001, com.cleversolutions.ads.AdError(1001).message, DOMAIN)
            return false
        }
        readyManager = manager
        readyType = type
        return true
    }

    /**
     * Shows the ready ad, forwarding its events to the Mediation callback.
     */
    fun showAd(callback: MediationAdCallback?) {
        val rewarded = callback as? MediationRewardedAdCallback
        show(object : AdCallback {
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
                if (readyType != AdType.Rewarded || rewarded == null) return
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
        show(object : AdCallback {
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

    private fun show(callback: AdCallback) {
        val manager = readyManager
        if (manager == null) {
            callback.onShowFailed(com.cleversolutions.ads.AdError(1001).message)
            return
        }
        manager.show(null, readyType, callback)
    }
}
