package com.cleversolutions.ads

import com.cleversolutions.internal.Settings

/**
 * Ad error with one of the codes of [Settings.Instance.errorMessage].
 */
class AdError(val code: Int) {
    val message: String
        get() = Settings.errorMessage(code)

    override fun toString(): String = "$code: $message"
}
