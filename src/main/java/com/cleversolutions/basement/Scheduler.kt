package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.cleversolutions.internal.ServiceLocator
import java.util.concurrent.Callable

/**
 * Runs work on the main thread or on the SDK's one worker thread, at once or after a delay.
 */
class Scheduler private constructor() {

    companion object Default {
        private val mainHandler = Handler(Looper.getMainLooper())

        private val workerThread = HandlerThread("CAS.Worker").apply { start() }

        private val workerHandler = Handler(workerThread.looper)

        fun postDelayed(delayMs: Long, task: Runnable) {
            workerHandler.postDelayed(task, delayMs)
        }

        fun isScheduled(task: Runnable): Boolean = workerHandler.hasCallbacks(task)

        fun execute(task: Runnable) {
            workerHandler.post(task)
        }

        fun runOnMain(task: Runnable) {
            mainHandler.post(task)
        }

        /**
         * Runs at once when called on the main thread, else posts to it.
         */
        fun runOnUiThread(task: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
        }

        @Throws(Exception::class)
        fun callOnMain(delayMs: Long, task: Callable<Boolean>) {
            mainHandler.postDelayed({ task.call() }, delayMs)
        }

        fun schedule(delayMs: Long, task: CancellableTask) {
            task.setHandler(workerHandler)
            workerHandler.postDelayed(task, delayMs)
        }

        fun schedule(task: CancellableTask) {
            schedule(0L, task)
        }

        /**
         * True while the device has a connected network, or when it can't be told.
         */
        val isOnline: Boolean
            get() {
                val context = ServiceLocator.contextService.contextOrNull ?: return true
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                @Suppress("DEPRECATION")
                return manager?.activeNetworkInfo?.isConnected ?: true
            }
    }
}
