/*
 * Counts the session's closed rewarded ads in a single atomic counter shared by all callers.
 */
package com.cleversolutions.internal

import java.util.concurrent.atomic.AtomicInteger

/**
 * Session counters.
 */
internal class Statistics private constructor() {
    companion object Instance {
        val rewardedClosed = AtomicInteger()

        fun onRewardedClosed() {
            rewardedClosed.incrementAndGet()
        }
    }
}
