/*
 * Pins how failures map to a unit's lastError and errorCode. fail feeds a Vungle unit's onError,
 * pumps the loopers and returns the unit for checking against tables. The fake clock checks the
 * retry delay per code. Mintegral messages go straight through mapError.
 */
package com.cleversolutions.adapters

import com.cleversolutions.TestSupport
import com.cleversolutions.adapters.mintegral.mapError
import com.cleversolutions.adapters.vungle.VungleInterstitialAdapter
import com.vungle.warren.error.a
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorMapperTest {
    @Before
    fun setUp() = TestSupport.reset()

    private fun fail(code: Int?): VungleInterstitialAdapter {
        val unit = VungleInterstitialAdapter("P", null)
        // A null code passes no error object; the table expects "Unknown error" with code 0.
        unit.onError("P", code?.let { a(it) })
        TestSupport.idle()
        return unit
    }

    @Test // One Vungle code per branch -> (lastError, errorCode).
    fun vungleCodesMapToFailures() {
        // Example: Vungle code 11 should give ("No connection", 2), and code 8 should leave
        // lastError null with errorCode -1.
        val table = listOf(
            3 to ("Vungle error 3" to 6), 14 to ("Server error" to 2), 11 to ("No connection" to 2),
            1 to ("No Fill" to 3), 4 to ("Ad Expired" to 1001), 8 to (null to -1), null to ("Unknown error" to 0)
        )
        for ((code, expected) in table) {
            val unit = fail(code)
            assertEquals("code $code", expected, unit.lastError to unit.errorCode)
        }
    }

    @Test // Code 2 may retry after 10 s, code 6 after 360 s.
    fun failureSetsRetryDelay() {
        val noConnection = fail(11)
        assertFalse(noConnection.isRetryDue())
        // At 9 900 ms the 10 s delay has not passed; 100 ms more reaches it exactly, and that
        // already counts as due.
        TestSupport.advance(9_900)
        assertFalse(noConnection.isRetryDue())
        TestSupport.advance(100)
        assertTrue(noConnection.isRetryDue())
        val config = fail(3)
        // Vungle code 3 maps to errorCode 6, which waits 360 s, checked at the same boundary.
        TestSupport.advance(359_900)
        assertFalse(config.isRetryDue())
        TestSupport.advance(100)
        assertTrue(config.isRetryDue())
    }

    @Test // Mintegral messages -> (code, message).
    fun mintegralMessagesMapToBidErrors() {
        // Case and punctuation matter: "NETWORK Exception" maps to 2, but "network exception!"
        // stays 0 and keeps its message.
        val table = listOf(
            null to (3 to "No Fill"), "no ads available" to (3 to "No Fill"), "init error" to (0 to "init error"),
            "x Network error,I/O exception" to (2 to "No connection"), "NETWORK Exception" to (2 to "No connection"),
            "network exception!" to (0 to "network exception!"), "EXCEPTION_SIGN_ERROR bad" to (6 to "EXCEPTION_SIGN_ERROR bad"),
            "something else" to (0 to "something else")
        )
        for ((msg, expected) in table) {
            val error = mapError(msg)
            assertEquals("msg $msg", expected, error.code to error.message)
        }
    }
}
