/*
 * Drives one fullscreen show attempt and reports its outcome to the user callback. A
 * companion-wide current slot holds the content being shown. The close, failure and completion
 * handlers ignore content that is not current or is already dismissed, and the close and failure
 * handlers then clear the slot. Actions queued with addPendingAction run once the ad closes or a
 * LastPageAdAgent fails.
 */
package com.cleversolutions.internal.content

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.internal.Settings
import com.cleversolutions.internal.Statistics
import com.cleversolutions.internal.mediation.DebugFlags
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.lastpagead.LastPageAdAgent

internal class FullscreenContent(
    controller: MediationManager,
    callback: AdCallback?
) : AdContent(controller, callback) {

    private var agent: BaseMediationAd? = null
    private var completed = false

    @WorkerThread
    override fun onShowFailed(agent: BaseMediationAd, error: String) {
        if (dismissed || this != current) return
        dismissed = true
        current = null
        this@FullscreenContent.agent = null
        agent.setContentListener(null)
        agent.logError("Show failed: $error")
        // A LastPageAdAgent failure posts only a failed callback (code 3, no close) and skips the
        // controller's failure handling.
        if (agent is LastPageAdAgent) {
            reportError(0)
            runPendingActions()
            return
        }
        if (error.isNotEmpty()) {
            trackEvent("Fail:$error", agent, false)
        }
        // Other failures mark and dispose the agent, then ask the controller to show again with
        // the same callback.
        agent.lastError = error
        agent.updateStatus(-1, 3)
        agent.disposeSafely()
        controller.onAgentFailed(agent)
        controller.show(null, callback, false)
    }

    override fun onClosed(agent: BaseMediationAd) {
        if (dismissed || this != current) {
            return
        }
        dismissed = true
        current = null
        this@FullscreenContent.agent = null
        agent.setContentListener(null)
        agent.log("Closed")
        trackEvent("Closed", agent, false)
        // Code 2 posts closed only; rewarded content gets its completion from onCompleted instead.
        var type = 2
        if (controller.adType() == AdType.Interstitial) {
            DebugFlags.lastInterstitialClosedTime().set(System.currentTimeMillis())
            // An interstitial reports completion together with its first close
            if (!completed) {
                completed = true
                type = 6
            }
        } else {
            Statistics.onRewardedClosed()
        }
        // Pending actions run before the controller and the user hear of the close.
        runPendingActions()
        controller.onAdClosed()
        postCallback(type, "")
    }

    override fun onCompleted(agent: BaseMediationAd) {
        // The completed flag keeps a rewarded completion from posting twice; interstitials
        // complete through onClosed.
        if (dismissed || completed || this != current) return
        if (controller.adType() == AdType.Rewarded) {
            completed = true
            agent.log("Completed")
            postCallback(1, "")
        }
    }

    /**
     * Setting dismissed makes later close and failure events on this content return early; current
     * is not changed here.
     */
    fun reportError(code: Int) {
        dismissed = true
        postCallback(3, Settings.errorMessage(code))
    }

    @WorkerThread
    fun show(agent: BaseMediationAd) {
        // Must precede postShow, because the close, failure and completion handlers drop events
        // unless this content is current.
        current = this
        agent.log("Try show")
        agent.setContentListener(this)
        this.agent = agent
        onTryShow(agent)
        agent.postShow()
    }

    companion object {
        /**
         * A set shared by all instances, so the same Runnable added twice runs once, in no defined
         * order.
         */
        private val pendingActions = HashSet<Runnable>()
        private var current: FullscreenContent? = null

        val isShowing: Boolean
            get() = current != null

        val agentId: String?
            get() = current?.agent?.identifier()

        fun addPendingAction(action: Runnable) {
            pendingActions.add(action)
        }

        fun runPendingActions() {
            if (pendingActions.isNotEmpty()) {
                // A throwing action is logged and the rest still run; the set is cleared only
                // after all have run.
                for (action in pendingActions) {
                    try {
                        action.run()
                    } catch (ex: Throwable) {
                        Log.e("CAS", "Catch " + "Resume action after ad closes:" + ex.javaClass.name, ex)
                    }
                }
                pendingActions.clear()
            }
        }
    }
}
