package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * code selects the retry delay in BidAgent.reportBidError. Both secondary constructors leave json
 * null.
 */
class BidError (
    val code: Int,
    val message: String,
    val json: JSONObject?
) {
    constructor(code: Int, message: String) : this(code, message, null)

    /**
     * Create bid error without any error code.
     */
    constructor(text: String) : this(0, text, null)
}
