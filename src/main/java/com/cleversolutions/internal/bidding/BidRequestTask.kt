package com.cleversolutions.internal.bidding

import androidx.annotation.WorkerThread
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.internal.mediation.DebugFlags
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * One HTTP request to a bid server: a POST of the JSON body, or a GET when the body is empty.
 * The JSON reply goes to [BidListener.onResponse]; a failure to [BidListener.onError], with the
 * HTTP status and body in [BidError.json]. A null listener sends and forgets, as for notices.
 */
internal class BidRequestTask(
    private val url: String,
    private val postBody: String,
    private val headers: Map<String, String>?,
    private val timeoutMillis: Int?,
    private val listener: BidListener?
) : Runnable {

    @WorkerThread
    override fun run() {
        val connection: HttpURLConnection
        try {
            connection = URL(DebugFlags.bidUrl(url)).openConnection() as HttpURLConnection
        } catch (e: Exception) {
            listener?.onError(BidError(0, "Invalid url: $url", null))
            return
        }
        try {
            val timeout = timeoutMillis ?: 10_000
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (postBody.isNotEmpty()) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(postBody.toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
            if (code in 200..299) {
                listener?.onResponse(if (body.isBlank()) JSONObject() else JSONObject(body))
            } else {
                val json = JSONObject().put("status", code).put("body", body)
                listener?.onError(BidError(0, "HTTP error $code", json))
            }
        } catch (e: JSONException) {
            listener?.onError(BidError(0, "Invalid response: ${e.message}", null))
        } catch (e: IOException) {
            // No connection: BidAgent retries these after 10 seconds.
            listener?.onError(BidError(2, "No connection: $e", null))
        } finally {
            connection.disconnect()
        }
    }
}
