package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.Settings
import java.lang.ref.WeakReference

/**
 * Timer that notifies the tracked Ad Unit when the scheduled delay elapses.
 */
internal open class UnitTimer : CancellableTask {

    /**
     * Weak, so a pending timer never keeps the unit alive; once it is collected the timer is
     * inactive.
     */
    private var unitRef: WeakReference<MediationUnit?>? = null
    private var handler: Handler? = null

    override fun cancel() {
        // Cleared first so a run already posted does nothing.
        unitRef = null
        getHandler()?.removeCallbacks(this)
        setHandler(null)
    }

    override fun isActive(): Boolean {
        return unitRef?.get() != null
    }

    override fun run() {
        // Caused when the scheduled delay elapses.
        unitRef?.get()?.onTimeout()
    }

    override fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    open fun getHandler(): Handler? {
        return handler
    }

    /**
     * Start timer with the settings delay divided by the given value
     */
    open fun start(unit: MediationUnit, networkPriority: Long) {
        unit.reset()
        unitRef = WeakReference(unit)
        // Higher priority shortens the delay: factor 10000 with priority 4 gives 2500. Priority 0
        // throws ArithmeticException.
        val delay = Settings.timerFactor() / networkPriority
        Scheduler.schedule(delay, this)
    }

    /**
     * @param unit The Ad Unit to check against this Timer.
     * @return Is the tracking Ad Unit equal to the given one.
     */
    fun isTracking(unit: MediationUnit): Boolean {
        return unitRef?.get() == unit
    }
}
