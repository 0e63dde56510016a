/*
 * Base for ad content that turns mediation agent events into analytics events and user callbacks.
 * Events are logged through trackEvent and passed as an integer code to postCallback, which queues
 * delivery on Scheduler. invokeCallback then maps the code to AdCallback methods, logging anything
 * the callback throws. Subclasses use the shared dismissed flag to drop events once the content is
 * finished.
 */
package com.cleversolutions.internal.content

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.Analytics
import com.cleversolutions.internal.mediation.DebugFlags
import com.cleversolutions.internal.mediation.MediationManager

internal abstract class AdContent(
    val controller: MediationManager,
    var callback: AdCallback?
) {
    protected var dismissed = false

    /**
     * Codes: 0 click, 1 complete, 2 closed, 3 show failed (data must be a String), 5 shown (data
     * must be an AdImpression). Code 4 means failed then closed, and 6 means complete then closed.
     * A wrong data type throws ClassCastException, which the catch below logs.
     */
    private fun invokeCallback(callback: AdCallback, type: Int, data: Any?) {
        try {
            when (type) {
                0 -> callback.onClicked()
                1 -> callback.onComplete()
                2 -> callback.onClosed()
                3 -> callback.onShowFailed(data as String)
                4 -> {
                    // Each nested call has its own try, so a throw in the first event still lets
                    // closed run.
                    invokeCallback(callback, 3, data)
                    invokeCallback(callback, 2, data)
                }
                5 -> callback.onShown(data as AdImpression)
                6 -> {
                    invokeCallback(callback, 1, data)
                    invokeCallback(callback, 2, data)
                }
            }
        } catch (ex: Throwable) {
            Log.e("CAS", "Catch " + "Callback: " + type + ":" + ex.javaClass.name, ex)
        }
    }

    protected fun postCallback(type: Int, data: Any) {
        // The callback is read at posting time, so a null callback drops the event entirely.
        callback?.run {
            Scheduler.execute {
                invokeCallback(this, type, data)
            }
        }
    }

    protected fun onTryShow(agent: BaseMediationAd) {
        trackEvent("TryShow", agent, true)
    }

    @WorkerThread
    open fun onShowFailed(agent: BaseMediationAd, error: String) {
    }

    open fun onClosed(agent: BaseMediationAd) {
    }

    open fun onCompleted(agent: BaseMediationAd) {
    }

    protected fun trackEvent(event: String, agent: BaseMediationAd, addToCache: Boolean) {
        if (DebugFlags.isAnalyticsDisabled() == true || agent.identifier().isEmpty()) return
        if (addToCache) {
            Analytics.registerAgent(agent)
        }
        val manager = controller.manager ?: return
        Analytics.logEvent(agent, event, manager.data.waterfallName, addToCache)
    }

    fun onClick(agent: BaseMediationAd) {
        agent.log("Click")
        trackEvent("Click", agent, false)
        postCallback(0, "")
    }

    fun onShown(agent: BaseMediationAd) {
        agent.log("Shown")
        postCallback(5, AdWrapper(agent))
    }
}
