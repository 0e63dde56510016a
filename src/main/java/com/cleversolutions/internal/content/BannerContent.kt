/*
 * Holds one banner agent and moves its view in and out of an AdContainer on the main thread.
 * Creating the content logs a TryShow event. attach adds the view and posts a shown callback, and
 * detach hides and removes it and may report closed. destroy clears the listeners and callback
 * before disposing the agent on Scheduler. Agent and view errors are logged rather than thrown;
 * attach also reports them to the container.
 */
package com.cleversolutions.internal.content

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.AdContainer
import com.cleversolutions.internal.mediation.AdUnitListener
import com.cleversolutions.internal.mediation.MediationManager

internal class BannerContent(
    val agent: BannerMediationAd,
    controller: MediationManager,
    callback: AdCallback?
) : AdContent(controller, callback) {

    init {
        onTryShow(agent)
    }

    @WorkerThread
    fun completeImpression() {
        // Refresh errors are logged so the caller is not interrupted.
        try {
            agent.onRefresh()
        } catch (ex: Throwable) {
            agent.logError("Impression complete: $ex")
        }
    }

    val isAgentReady: Boolean
        get() = agent.isAttached()

    val isAgentExpired: Boolean
        get() = agent.refreshable

    fun setConfig(listener: AdUnitListener?) {
        agent.setLoadListener(listener)
    }

    @MainThread
    fun detach(container: AdContainer, purgeContainer: Boolean) {
        val view = agent.createView()
        if (view == null) {
            agent.logError("Detach called but Ad View are Null")
            return
        }
        // A view already GONE is left alone, so repeated detach calls do not fire onClosed again.
        if (view.visibility == View.GONE) return
        try {
            agent.logPrefixed("Hidden agent", true)
            agent.prepareView()
        } catch (ex: Throwable) {
            agent.logError("Exception on pause: $ex")
        }
        try {
            view.visibility = View.GONE
            container.removeView(view)
        } catch (ex: Throwable) {
            agent.logError("Remove ad from container: $ex")
        }
        if (purgeContainer) {
            try {
                // Called directly on the caller's thread, unlike the callbacks posted through
                // AdContent.
                callback?.onClosed()
            } catch (ex: Throwable) {
                agent.logError("On banner closed: $ex")
            }
        }
    }

    fun logMessage(message: String) {
        agent.logPrefixed(message, false)
    }

    @MainThread
    fun attach(container: AdContainer): Boolean {
        try {
            val view = agent.createView()
            if (view == null) {
                agent.logError("Attached banner view are nil")
                return false
            }
            // A size mismatch rejects the agent without touching the container.
            if (container.size != agent.size()) {
                agent.logError("Size not match with required: ${container.size}")
                return false
            }
            val old = view.parent
            if (old != null) {
                // Already in this container: returns success without showing again or posting
                // another shown callback.
                if (old == container) return true
                try {
                    (old as ViewGroup).removeView(view)
                } catch (ex: Throwable) {
                    Log.e("CAS", "Catch Remove banner from parent:" + ex.javaClass.name, ex)
                }
            }
            try {
                // Clears the container so this banner's view is its only child.
                container.removeAllViewsInLayout()
            } catch (ex: Throwable) {
                Log.e("CAS", "Catch Remove all child:" + ex.javaClass.name, ex)
            }
            container.addView(view)
            view.visibility = View.VISIBLE
            agent.showView()
            onShown(agent)
            return true
        } catch (ex: Throwable) {
            agent.logError("Attach banner view: $ex")
            container.onAttachFailed()
        }
        return false
    }

    @MainThread
    fun destroy() {
        // Nulling callback first makes any later postCallback a no-op, and dismissed marks the
        // content finished.
        callback = null
        dismissed = true
        agent.setLoadListener(null)
        agent.setContentListener(null)
        Scheduler.execute {
            agent.disposeSafely()
        }
    }

    /**
     * Reads the agent's shown flag, unlike isAgentReady, which checks attachment.
     */
    val isReady get() = agent.shown.get()
}
