/*
 * Loads and serves one AdColony banner view for a zone, optionally using bid markup passed as adm.
 * loadContent checks the SDK state, builds options and a size from sizeIndex, and starts the
 * request with the nested listener. That listener accepts only fills for this agent's zone, stores
 * the view in ad and posts the load, or maps unfilled zones to error codes. createView returns the
 * stored view, and detachView and onDispose release it through h() and postDetach.
 */
package com.cleversolutions.adapters.adcolony

import android.view.View
import com.adcolony.sdk.a
import com.adcolony.sdk.b
import com.adcolony.sdk.c
import com.adcolony.sdk.d
import com.adcolony.sdk.e
import com.adcolony.sdk.o
import com.cleversolutions.ads.mediation.BannerMediationAd

internal class BannerAgent(private val zone: String, private val adm: String?) : BannerMediationAd() {

    companion object {
        /**
         * Lets the nested listener call postDetach on its agent.
         */
        private fun forwardTarget(agent: BannerAgent, target: Any) {
            agent.postDetach(target)
        }
    }

    private class BannerListener(private val agent: BannerAgent) : e() {

        override fun onClicked(ad: d) {
            agent.notifyClick()
        }

        override fun onRequestFilled(ad: d?) {
            if (ad == null) {
                agent.onAdFailedToLoad("Loaded Null ad view", 0)
                return
            }
            // A fill whose zoneId differs from this agent's zone is dropped without any callback.
            if (agent.zone == ad.zoneId) {
                // If the view is still hidden after being set visible, it is detached and the load
                // fails instead of the view being stored.
                ad.setVisibility(View.VISIBLE)
                if (ad.visibility != View.VISIBLE) {
                    forwardTarget(agent, ad)
                    agent.onAdFailedToLoad("Ad blocked by OS", 0, 360F)
                    return
                }
                agent.ad = ad
                agent.postOnLoaded()
            }
        }

        override fun onRequestNotFilled(zone: o?) {
            if (zone == null || agent.zone != zone.m()) return
            // Gives error code 6 when n() is not 1, code 3 when p() is true, and code 0 otherwise.
            if (zone.n() != 1) {
                agent.onAdFailedToLoad("Ad Zone have not Banner format", 6)
            } else if (zone.p()) {
                agent.onAdFailedToLoad("No Fill", 3)
            } else {
                agent.onAdFailedToLoad("Ad Zone invalid", 0)
            }
        }
    }

    private val listener = BannerListener(this)
    private var ad: d? = null

    private fun isSdkVersionEmpty(): Boolean = a.x().isEmpty()

    override fun createView(): View? = ad

    override fun detachView(target: Any) {
        super.detachView(target)
        (target as? d)?.h()
    }

    override fun loadContent() {
        if (isSdkVersionEmpty()) {
            onAdFailedToLoad("Not initialized", 0, 5F)
            return
        }
        val options = b()
        if (!adm.isNullOrEmpty()) {
            log("Load ad with adm : $adm")
            options.a("adm", adm)
        }
        // sizeIndex 1 picks c.e and 2 picks c.c; any other index, including 0, falls back to c.d.
        val adSize = when (sizeIndex) {
            1 -> c.e
            2 -> c.c
            else -> c.d
        }
        a.B(
            zone,
            listener,
            adSize,
            options
        )
    }

    override fun getPlacementId(): String = zone

    override fun onDispose() {
        super.onDispose()
        // Detaches the current view before the reference is cleared, because createView would
        // return null afterwards.
        postDetach(createView())
        ad = null
    }
}
