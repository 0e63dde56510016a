package com.cleversolutions.internal.mediation

import android.os.SystemClock
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdUnitInfo

/**
 * Load state of an ad unit, with its timing and retry delay.
 * States: 0 loaded, 1 idle, 2 loading, 3 failed (retry pending), 4 timed out.
 */
abstract class MediationUnit : AdUnitInfo, AdImpression {

    @Volatile
    var state = 1
        private set

    private var loadStartTime = 0L
    private var retryTime = 0L

    override var priority: Int = 0

    override var sortOrder: Int = 0

    fun elapsedLoadMillis(): Long =
        if (loadStartTime == 0L) 0L else SystemClock.elapsedRealtime() - loadStartTime

    /**
     * True unless the unit failed and its retry delay has not passed yet.
     */
    fun isRetryDue(): Boolean = retryDelayMillis() == 0L

    /**
     * Milliseconds until the retry delay of a failed unit has passed; 0 when it may load.
     */
    fun retryDelayMillis(): Long =
        if (state != 3) 0L else (retryTime - SystemClock.elapsedRealtime()).coerceAtLeast(0L)

    /**
     * Begins a new load attempt: marks the unit loading and starts it.
     */
    open fun reset() {
        state = 2
        loadStartTime = SystemClock.elapsedRealtime()
        startLoading()
    }

    open fun startLoading() {
    }

    open fun onLoaded() {
        state = 0
    }

    open fun onTimeout() {
        state = 4
        onLoadTimeout()
    }

    open fun onLoadTimeout() {
    }

    /**
     * Sets the status, and the time from which a failed unit may load again. A negative interval
     * allows the next attempt at once.
     */
    fun updateStatus(retryMillis: Long, status: Int) {
        retryTime = SystemClock.elapsedRealtime() + retryMillis.coerceAtLeast(0L)
        state = status
    }

    open fun scheduleRetry(interval: Long, status: Int) {
        updateStatus(interval, status)
    }

    override fun identifier(): String = identifier

    override fun network(): String = networkName

    override fun priceAccuracy(): Int = if (cpm() > 0.0) 0 else 2

    override fun versionInfo(): String = ""

    override fun cpm(): Double = getPriceAccuracy()
}
