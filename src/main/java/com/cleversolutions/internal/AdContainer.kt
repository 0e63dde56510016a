package com.cleversolutions.internal

import android.content.Context
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.lastpagead.LastPageAd

/**
 * The banner view an app adds to its layout. It asks its manager's banner manager for an ad of
 * its size and shows what it is given.
 */
class AdContainer internal constructor(
    context: Context,
    val manager: AdManager?,
    val size: AdSize
) : RelativeLayout(context) {

    /** Told of the shown banner's events, and of load errors through onShowFailed. */
    var callback: AdCallback? = null

    var lastError: AdError? = null
        private set

    var isLastPageShown = false
        private set

    private var content: BannerContent? = null
    private var destroyed = false

    /**
     * Asks for a banner; the current one, if any, is replaced when the new one is ready.
     */
    fun load() {
        if (destroyed) return
        val bannerManager = manager?.bannerManager
        if (bannerManager == null) {
            // Settings without a banner format: the placement is disabled.
            Scheduler.execute { onError(AdError(1002)) }
            return
        }
        val current = content
        Scheduler.execute { bannerManager.tryLoad(this, current) }
    }

    /**
     * Detaches and frees the banner; the container is not served again.
     */
    fun destroy() {
        destroyed = true
        release()
    }

    internal fun onError(error: AdError) {
        lastError = error
        Scheduler.runOnUiThread { callback?.onShowFailed(error.message) }
    }

    /** Whether it may still be served, and stays queued for the next load after an error. */
    internal fun canRetry(): Boolean = !destroyed

    @MainThread
    internal fun show(content: BannerContent) {
        val old = this.content
        if (old != null && old !== content) {
            old.detach(this, false)
            old.destroy()
        }
        content.callback = callback
        this.content = content
        isLastPageShown = content.agent is LastPageAd
        if (!content.attach(this)) release()
    }

    internal fun release() {
        val current = content ?: return
        content = null
        isLastPageShown = false
        Scheduler.runOnUiThread {
            current.detach(this, true)
            current.destroy()
        }
    }

    internal fun onAttachFailed() {
        release()
    }
}
