package com.cleversolutions.ads.bidding

import androidx.annotation.WorkerThread
import org.json.JSONObject

/**
 * Interface definition for a callback to be invoked when a bidding response is received.
 */
interface BidListener {

    /**
     * Triggered when the request went wrong
     * @param error with message and Optional http json object.
     *
     * This method will be called on a background thread.
     */
    @WorkerThread
    fun onError(error: BidError)

    /**
     * Called when receive a response from ad server.
     *
     * @param response received json object.
     *
     * This method will be called on a background thread.
     */
    @WorkerThread
    fun onResponse(response: JSONObject)
}
