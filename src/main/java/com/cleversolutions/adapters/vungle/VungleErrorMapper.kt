/*
 * Turns an error callback into the base ad's failure reporting. A null error or an unlisted code
 * gives "Unknown error" with 0. Each listed code from error.a() belongs to a group with a fixed
 * message and fixed numeric arguments. Code 8 only logs a warning and reports no failure.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.BaseMediationAd
import com.vungle.warren.error.a

fun BaseMediationAd.reportError(error: a?) {
    if (error == null) {
        onAdFailedToLoad("Unknown error", 0)
        return
    }
    when (error.a()) {
        3, 5, 12, 13, 17, 18, 19,
        28, 29, 30, 34, 35, 36 -> {
            // This group alone passes the error's own localized message instead of a fixed text.
            onAdFailedToLoad(error.localizedMessage, 6, 360f)
        }
        14, 21, 22, 26 -> onAdFailedToLoad("Server error", 2)
        11, 20, 23, 24, 33, 38 -> {
            onAdFailedToLoad("No connection", 2, 10f)
        }
        15 -> onAdFailedToLoad("Already playing", 0)
        8 -> logWarning("Ad already in loading state")
        6, 7, 9, 16 -> {
            onAdFailedToLoad("Not initialized", 0)
        }
        10, 25 -> onAdFailedToLoad("Operation canceled", 0)
        27, 31, 32 -> {
            onAdFailedToLoad("WebView Error", 0)
        }
        4, 37 -> onAdFailedToLoad("Ad Expired", 1001, 5f)
        1 -> onAdFailedToLoad("No Fill", 3)
        else -> onAdFailedToLoad("Unknown error", 0)
    }
}
