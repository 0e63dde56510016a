package com.cleversolutions.internal.mediation

import android.content.pm.PackageManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.ServiceLocator
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONException
import org.json.JSONObject

/**
 * Global debug, log, user and network state of the SDK.
 */
internal object DebugFlags {
    @Volatile
    var debugMode: Boolean? = null

    /** Every network created, by name. */
    val networks = ConcurrentHashMap<String, MediationNetwork>()

    @Volatile
    private var userID = ""
    @Volatile
    private var lockedNetworks: MutableList<String>? = null
    private val lastInterstitialClosed = AtomicLong(0L)

    /**
     * Scheme and host that replace those of the bid servers' urls; null keeps the urls.
     */
    @Volatile
    var bidHost: String? = null

    fun configure(data: AdsSettingsData) {
        debugMode = data.debugMode
        userID = data.userId
        bidHost = data.bidHost
    }

    fun bidUrl(url: String): String {
        val host = bidHost ?: return url
        return host.trimEnd('/') + URL(url).file
    }

    fun getUserID(): String = userID

    @Throws(JSONException::class)
    fun createBiddingRequest(settings: JSONObject, type: AdType): JSONObject =
        JSONObject(settings.toString()).put("format", type.name).put("userId", userID)

    fun isDebugMode(): Boolean = debugMode == true

    /**
     * Log lines go straight to logcat; nothing is buffered, so there is nothing to write out.
     */
    fun flush() {
    }

    fun trimLog() {
    }

    fun getLockedNetworks(): MutableList<String>? = lockedNetworks

    fun setLockedNetworks(list: MutableList<String>) {
        lockedNetworks = list
    }

    fun findNetwork(net: String): MediationNetwork? = networks[net]

    /**
     * The application's manifest meta-data, as strings.
     */
    fun getMetaDataMap(): Map<String, String>? {
        val context = ServiceLocator.contextService.contextOrNull ?: return null
        val bundle = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: return null
        return bundle.keySet().associateWith { bundle.get(it)?.toString() ?: "" }
    }

    fun getDemoAdMode(): Boolean? = null

    fun getDebugFlags(): Int = 0

    fun isAnalyticsDisabled(): Boolean? = null

    fun lastInterstitialClosedTime(): AtomicLong = lastInterstitialClosed
}
