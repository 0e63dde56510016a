package com.cleversolutions.ads

/**
 * Application settings of the SDK.
 */
interface Settings {
    fun isMuted(): Boolean
}
