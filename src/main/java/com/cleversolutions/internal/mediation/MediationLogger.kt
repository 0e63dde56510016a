package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.mediation.BaseMediationAd

/**
 * Calling log(msg) with one argument picks the one-parameter overload, never the defaulted one.
 */
internal interface MediationLogger {

    val context: Context

    fun attachUnit(unit: BaseMediationAd?)

    /**
     * Logs the message.
     * @param msg the log message.
     */
    fun log(msg: String)

    /**
     * Logs the message.
     * @param msg the log message.
     */
    fun log(msg: String, immediateWrite: Boolean = false)
}
