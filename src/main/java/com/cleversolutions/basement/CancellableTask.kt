package com.cleversolutions.basement

import android.os.Handler

/**
 * A task that [Scheduler.schedule] posts on a handler it hands to the task, so that the task can
 * remove itself again.
 */
interface CancellableTask : Runnable {
    fun cancel()

    fun isActive(): Boolean

    fun setHandler(handler: Handler?)
}
