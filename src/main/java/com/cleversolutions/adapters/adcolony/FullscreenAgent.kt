/*
 * Loads and shows one AdColony full-screen ad for a zone, with rewardRequired deciding whether the
 * zone must support rewards. The inner listener owns the loaded ad instance: loadContent has it
 * start the SDK request, onRequestFilled stores the instance and posts the load, showContent has
 * it check the instance before showing, and onDispose destroys it. Callbacks for clicks, opens,
 * closes and expiry act only when they refer to the stored instance, so events from any other ad
 * are ignored. isReady requires both the base state and a stored instance, and isLoadable always
 * returns false.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.a
import com.adcolony.sdk.b
import com.adcolony.sdk.j
import com.adcolony.sdk.k
import com.adcolony.sdk.l
import com.adcolony.sdk.m
import com.adcolony.sdk.o
import com.cleversolutions.ads.mediation.BaseMediationAd

internal class FullscreenAgent(zone: String, rewardRequired: Boolean, private val adm: String?) : BaseMediationAd() {

    /**
     * This is an inner class so its callbacks can reach the outer agent's onAdFailedToLoad,
     * postOnLoaded and notify methods.
     */
    private inner class FullscreenListener(private val zone: String, private val rewardRequired: Boolean) : k(), m {

        /**
         * Set only by a fill for this zone that passes the reward check, and cleared by destroyAd.
         */
        private var ad: j? = null

        private fun isSdkVersionEmpty(): Boolean = a.x().isEmpty()

        fun getAd(): j? = ad

        fun getZone(): String = zone

        fun destroyAd() {
            ad?.u()
            ad = null
        }

        fun loadAd(adm: String?) {
            if (isSdkVersionEmpty()) {
                onAdFailedToLoad("Not initialized", 0, 5F)
                return
            }
            val options = b()
            if (!adm.isNullOrEmpty()) {
                log("Load ad with adm : $adm")
                options.a("adm", adm)
            }
            a.D(zone, this, options)
        }

        fun checkAdState() {
            ad?.let {
                // When E() is false the ad is used: a reward-required agent first passes this
                // listener to a.F, and a false R() reports a show failure. When E() is true,
                // control falls through to the "Ad is expired" failure.
                if (!it.E()) {
                    if (rewardRequired) a.F(this)
                    if (!it.R()) postShowFailure("Look at AdColony console for details")
                    return
                }
            }
            postShowFailure(if (ad == null) "Ad instance is Null" else "Ad is expired")
        }

        override fun onClicked(ad: j?) {
            // Compared with the stored instance so that callbacks for any other ad are ignored.
            if (this@FullscreenListener.ad == ad) notifyClick()
        }

        override fun onClosed(ad: j?) {
            if (this@FullscreenListener.ad == ad) scheduleDispose()
        }

        override fun onExpiring(ad: j?) {
            // Reported as a load failure with code 1001 rather than as a show failure.
            if (this@FullscreenListener.ad == ad) onAdFailedToLoad("Content expiring", 1001, 1F)
        }

        override fun onLeftApplication(ad: j?) {
        }

        override fun onOpened(ad: j?) {
            if (this@FullscreenListener.ad == ad) notifyShown()
        }

        override fun onRequestFilled(ad: j?) {
            // A null ad yields a null zone, so both a null fill and a fill for another zone return
            // here.
            if (zone != ad?.B()) return
            if (rewardRequired) {
                val zoneInfo = a.y(zone)
                // A null zone lookup passes; only a known zone whose o() is false fails, with code
                // 6.
                if (zoneInfo != null && !zoneInfo.o()) {
                    onAdFailedToLoad("Zone used for rewarded video have no reward option", 6)
                    return
                }
            }
            this.ad = ad
            postOnLoaded()
        }

        override fun onRequestNotFilled(zone: o?) {
            if (zone == null || this.zone != zone.m()) return
            // The reverse of the banner check: here n() equal to 1 is the error case, with code 6.
            if (zone.n() == 1) {
                onAdFailedToLoad("Ad Zone have invalid format", 6)
            } else if (zone.p()) {
                onAdFailedToLoad("No Fill", 3)
            } else {
                onAdFailedToLoad("Ad Zone invalid", 0)
            }
        }

        override fun onReward(reward: l) {
            // Unlike the other callbacks, this one does not compare against the stored instance.
            notifyRewarded()
        }

    }

    private val listener = FullscreenListener(zone, rewardRequired)

    override fun isReady(): Boolean = super.isReady() && listener.getAd() != null

    override fun isLoadable(): Boolean = false

    override fun loadContent() {
        listener.loadAd(adm)
    }

    override fun getPlacementId(): String = listener.getZone()

    override fun showContent() {
        listener.checkAdState()
    }

    override fun onDispose() {
        super.onDispose()
        listener.destroyAd()
    }
}
