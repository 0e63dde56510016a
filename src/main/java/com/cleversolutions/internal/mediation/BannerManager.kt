/*
 * Queues banner containers of one ad size and feeds them from the inherited mediation flow.
 * `tryLoad` enqueues a container and either shows last page content or starts loading. `onAdReady`
 * hands the best loaded unit to the oldest matching container, and `onLoadFailed` passes the error
 * or last page content to waiting containers. `showAd` posts the view to the UI thread and, when
 * asked, keeps loading while containers still wait. The queue is changed without locking by
 * methods annotated @WorkerThread.
 */
package com.cleversolutions.internal.mediation

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.AdContainer
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.lastpagead.LastPageAd
import java.lang.ref.WeakReference

internal class BannerManager(
    type: AdType,
    data: AdsSettingsData,
    waterfallData: IntArray,
    private val adSize: AdSize
) : MediationManager(type, data, waterfallData, adSize) {

    /**
     * Weak references let a container that is no longer referenced elsewhere be collected. Cleared
     * references are dropped by the next processQueue pass or skipped in onAdReady.
     */
    private val loadQueue = ArrayList<WeakReference<AdContainer>>()

    /**
     * Mode 0: pass the error or the last page ad to matching containers,
     * mode 1: drop containers of the given size,
     * mode 2: drop the given container.
     * Released and destroyed containers are dropped as well.
     */
    @WorkerThread
    private fun processQueue(mode: Int, vararg args: Any?) {
        // Compacts the queue in place by shifting kept entries down to keepIndex. For example,
        // with [A, B, C] in mode 2 for B, A stays at 0, C moves to 1, and index 2 is removed after
        // the loop.
        val restUnits = loadQueue.size
        var keepIndex = 0
        if (restUnits > 0) {
            var index = 0
            do {
                val i = index++
                val ref = loadQueue[i]
                // A cleared reference, or a container that can no longer retry, becomes null here,
                // so every mode except the fallback drops it.
                val view = ref.get()?.takeIf { it.canRetry() }
                val keepItem: Boolean = when (mode) {
                    0 -> {
                        if (view != null && view.size == adSize && view.manager == manager) {
                            // A second argument means last page content is available. It is shown
                            // with load false, so showing it to each container does not start a
                            // new load.
                            if (args.size > 1) {
                                showLastPage(args[1] as LastPageAdContent, view, false)
                                true
                            } else {
                                // Without last page content the container receives the error and
                                // stays queued only if it can still retry.
                                view.onError(args[0] as AdError)
                                view.canRetry()
                            }
                        } else false
                    }
                    1 -> {
                        view != null && view.size != args[0]
                    }
                    2 -> {
                        view != null && view != args[0]
                    }
                    else -> true
                }
                if (keepItem) {
                    if (keepIndex != i) loadQueue[keepIndex] = ref
                    ++keepIndex
                }
                if (index >= restUnits) break
            } while (true)
        }

        // Clear removed items
        if (keepIndex < loadQueue.size) {
            for (i in loadQueue.size - 1 downTo keepIndex) loadQueue.removeAt(i)
        }
    }

    @WorkerThread
    private fun showLastPage(content: LastPageAdContent, container: AdContainer, load: Boolean) {
        val unit = LastPageAd(container.context, content, adType(), container.size)
        showAd(unit, container, load)
    }

    @WorkerThread
    private fun showAd(unit: BannerMediationAd, container: AdContainer, load: Boolean) {
        // Check view | banner content is not Null.
        if (unit.createView() == null) {
            unit.logError("Show failed: view is Null")
            unit.lastError = "View is Null"
            unit.updateStatus(120000L, 3)
            unit.disposeSafely()
            tryLoad(container, null)
            return
        }
        val content = BannerContent(unit, this, null)
        unit.setContentListener(content)
        // The show is only posted to the UI thread, so the load below may start before the
        // container displays the content. A failed show releases the container.
        Scheduler.runOnUiThread {
            try {
                container.show(content)
            } catch (e: Throwable) {
                logMessage("Show failed: $e")
                container.release()
            }
        }

        if (load && loadQueue.isNotEmpty()) {
            prepareLoad()
            loadNextUnit()
        }
    }

    override fun onIdle() {
        if (loadQueue.isNotEmpty()) loadNextUnit()
    }

    @WorkerThread
    fun loadForSize(size: AdSize) {
        // Only removes queued containers whose size equals the given size; no load starts here.
        processQueue(1, size)
    }

    @WorkerThread
    fun tryLoad(container: AdContainer, content: BannerContent?) {
        // Drops any earlier entry for this container before it is added again, so tryLoad keeps
        // each container queued once.
        processQueue(2, container)

        if (container.size != adSize) {
            logMessage("Try load not match ad size")
            return
        }

        val manager = manager
        if (manager == null || container.manager != manager) {
            logMessage("Try load not match mediation manager")
            return
        }

        content?.completeImpression()

        if (!manager.isEnabled(AdType.Banner)) {
            logMessage("Load Banner Ad canceled. Banner placement is disabled.")
            // The container stays queued while banners are disabled, so later loads or restoreFrom
            // still see it.
            loadQueue.add(WeakReference(container))
            container.onError(AdError(1002))
            return
        }

        loadQueue.add(WeakReference(container))

        // Do track context
        val context = container.context
        if (context != null) trackContext(WeakReference(context))
        // Last page content is tried before mediation while the container has not shown it. Any
        // error while fetching it is logged and falls through to a normal load.
        if (!container.isLastPageShown) {
            try {
                val lastPage = manager.lastPageContent()
                if (lastPage != null) {
                    showLastPage(lastPage, container, true)
                    return
                }
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Banner LastPage impression error:" + e.javaClass.getName(), e)
            }
        }
        prepareLoad()
        loadNextUnit()
    }

    fun getAdSize(): AdSize {
        return adSize
    }

    override fun onLoadFailed(code: Int) {
        super.onLoadFailed(code)
        val error = AdError(code)
        val content = manager?.lastPageContent()
        if (content != null) {
            processQueue(0, error, content)
        } else {
            processQueue(0, error)
        }
    }

    override fun restoreFrom(manager: MediationManager) {
        if (manager is BannerManager) {
            // Each live container of the old manager is re-requested through tryLoad, which
            // rejects size or manager mismatches. The old queue is then cleared.
            val containers = manager.loadQueue
            for (containerRef in containers) {
                val container = containerRef.get() ?: continue
                tryLoad(container, null)
            }
            containers.clear()
        }
    }

    override fun describe(): String {
        return "Banner$adSize"
    }

    override fun onAdReady() {
        super.onAdReady()
        while (loadQueue.isNotEmpty()) {
            // Containers are served oldest first; cleared or non-retryable entries are removed and
            // skipped.
            val container = loadQueue.removeAt(0).get()?.takeIf { it.canRetry() } ?: continue
            val sizeEqual = container.size == getAdSize()
            if (sizeEqual && container.manager == manager) {
                // Only the first matching container receives the unit. If the best unit is not a
                // banner, that container has already left the queue.
                val bestUnit = requestAd(true) as? BannerMediationAd
                if (bestUnit == null) {
                    logMessage("Loaded invalid banner")
                    return
                }
                showAd(bestUnit, container, true)
                return
            } else {
                val id = container.manager?.id
                logMessage("Invalid view removed from queue with size " + container.size + " and manager " + id)
                // A queued container with another size or manager is released rather than kept.
                container.release()
            }
        }
        logWarning("Loaded but listener of Banner Container is not found")
    }
}
