/*
 * Answers whether debug mode is on; an unset mode counts as off.
 */
package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.DebugFlags

internal object Logger {
    fun isDebug(): Boolean = DebugFlags.isDebugMode()
}
