package com.cleversolutions.internal

import com.cleversolutions.ads.AdSettings

/**
 * The settings behind CAS.settings.
 */
internal class Settings : AdSettings {
    @Volatile
    var muted = false

    override fun isMuted(): Boolean = muted

    companion object Instance {
        fun errorMessage(code: Int): String = when (code) {
            2 -> "No internet connection detected"
            3 -> "No Fill"
            6 -> "Invalid configuration"
            1001 -> "Ad are not ready"
            1002 -> "Manager is disabled"
            1004 -> "Reached cap for user"
            else -> "Internal error"
        }

        /**
         * Base load timeout in milliseconds; UnitTimer divides it by the network priority.
         */
        fun timerFactor(): Long = 10_000L
    }
}
