package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdSettings
import org.json.JSONException
import org.json.JSONStringer

/**
 * Each section writer receives the stringer being built, returns a stringer, and may throw
 * JSONException.
 */
interface BiddingRequest {
    @Throws(JSONException::class)
    fun device(json: JSONStringer): JSONStringer

    @Throws(JSONException::class)
    fun app(json: JSONStringer): JSONStringer

    @Throws(JSONException::class)
    fun user(json: JSONStringer): JSONStringer

    @Throws(JSONException::class)
    fun impression(json: JSONStringer): JSONStringer

    val adSettings: AdSettings
    val context: Context
    /**
     * floor is passed unchanged as a String to loadBid by BidAgent.requestBid, while price is a
     * Double.
     */
    val floor: String
    val placement: String
    val price: Double

    @Throws(JSONException::class)
    fun regs(json: JSONStringer): JSONStringer

    @Throws(JSONException::class)
    fun ext(json: JSONStringer): JSONStringer

    @Throws(JSONException::class)
    fun source(json: JSONStringer): JSONStringer

    val isAdRestricted: Boolean

    /**
     * The user id for the OpenRTB user object.
     */
    val userId: String

    /**
     * True when the device IP address is known; bidders can't ask without it.
     */
    fun hasIpAddress(): Boolean

    /**
     * Writes the ad size fields into an open banner or video object.
     */
    @Throws(JSONException::class)
    fun writeFormat(json: JSONStringer): JSONStringer
}
