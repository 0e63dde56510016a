package com.cleversolutions.internal.mediation

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.mediation.BaseMediationAd

/**
 * Calling logDebug(msg) with one argument logs at the default, non-debug level.
 */
interface MediationLogger {

    val context: Context?

    fun attachUnit(unit: BaseMediationAd)

    /**
     * Logs the message.
     * @param msg the log message.
     */
    fun log(msg: String)

    /**
     * Logs the message.
     * @param msg the log message.
     */
    fun logDebug(msg: String, debugMode: Boolean = false)

    fun logError(msg: String) {
        Log.e("CAS", msg)
    }
}
