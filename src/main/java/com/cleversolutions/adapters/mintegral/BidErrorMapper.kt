/*
 * Turns an SDK error string into a BidError by testing fixed substrings in order, so the first
 * matching rule decides both the code and the message. The ad classes and the bidder route their
 * failure text through here.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.BidError

fun mapError(msg: String?): BidError {
    // A null message gets the same code 3 and "No Fill" as the no-ads phrases below.
    if (msg == null) {
        return BidError(3, "No Fill")
    }
    if (msg.contains("no ads available can show") || msg.contains("no ads available") || msg.contains("no server ads available") || msg.contains(
            "no ads source"
        ) || msg.contains("load no ad") || msg.contains("EXCEPTION_RETURN_EMPTY")
    ) {
        return BidError(3, "No Fill")
    }
    if ("init error" == msg || msg.contains("EXCEPTION_IV_RECALLNET_INVALIDATE")) {
        return BidError(0, msg)
    }
    // Only the exact "network exception" is compared ignoring case, while "Network error,I/O
    // exception: timeout" matches as a substring and gives code 2 "No connection".
    if (msg.contains("Network error,I/O exception") || "network exception".equals(msg, true)) {
        return BidError(2, "No connection")
    }
    if (msg.contains("EXCEPTION_SIGN_ERROR") || msg.contains("EXCEPTION_UNIT_NOT_FOUND") || msg.contains(
            "EXCEPTION_UNIT_NOT_FOUND_IN_APP"
        ) || msg.contains("EXCEPTION_UNIT_ADTYPE_ERROR") || msg.contains("EXCEPTION_APP_NOT_FOUND")
    ) {
        return BidError(6, msg)
    }
    // Unmatched text keeps its own message with code 0.
    return BidError(0, msg)
}
