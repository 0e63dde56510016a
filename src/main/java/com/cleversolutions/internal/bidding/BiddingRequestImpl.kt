/*
 * Built once per bidding round, it captures the manager's floor price and placement, the user id
 * and the device's IPv4 address. Each section writer appends keys to a JSONStringer the caller
 * owns and returns it for chaining, so the caller opens and closes the enclosing object. Only ext
 * and source add nested objects of their own.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.internal.PriceFormatter
import com.cleversolutions.internal.mediation.DebugFlags
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import org.json.JSONStringer

/**
 * The OpenRTB 2.5 sections of one bidding round's requests.
 */
internal class BiddingRequestImpl(
    override val context: Context,
    manager: BiddingManager
) : BiddingRequest {

    override val adSettings: AdSettings = CAS.settings

    /**
     * Read at construction, so later floor changes don't reach this round's requests.
     */
    override val price: Double = manager.floorPrice

    /**
     * The same price as text, so 0.25 becomes "0.2500".
     */
    override val floor: String = PriceFormatter.format(price)

    override val placement: String = manager.controller?.name ?: ""

    override val isAdRestricted: Boolean = false

    override val userId: String = DebugFlags.getUserID()

    /** The first non-loopback IPv4 address, else the loopback one. */
    private val ipAddress: String? = try {
        // Only interfaces that are up count; any exception, a null interface list included, leaves
        // the address null.
        val addresses = NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp }
            .flatMap { it.inetAddresses.toList() }
            .filterIsInstance<Inet4Address>()
        (addresses.firstOrNull { !it.isLoopbackAddress } ?: addresses.firstOrNull())?.hostAddress
    } catch (e: Throwable) {
        null
    }

    override fun hasIpAddress(): Boolean = !ipAddress.isNullOrEmpty()

    override fun device(json: JSONStringer): JSONStringer {
        val metrics = context.resources.displayMetrics
        // A smallest width of 600dp or more is written as OpenRTB device type 5 (tablet), and
        // anything less as 4 (phone).
        val tablet = context.resources.configuration.smallestScreenWidthDp >= 600
        json.key("ua").value(System.getProperty("http.agent") ?: "Android")
        ipAddress?.let { json.key("ip").value(it) }
        json.key("devicetype").value(if (tablet) 5L else 4L)
        json.key("make").value(Build.MANUFACTURER)
        json.key("model").value(Build.MODEL)
        json.key("os").value("android")
        json.key("osv").value(Build.VERSION.RELEASE)
        // Physical pixels here; writeFormat writes dp instead.
        json.key("w").value(metrics.widthPixels.toLong())
        json.key("h").value(metrics.heightPixels.toLong())
        json.key("language").value(Locale.getDefault().language)
        return json
    }

    override fun app(json: JSONStringer): JSONStringer {
        json.key("bundle").value(context.packageName)
        json.key("name").value(context.applicationInfo.loadLabel(context.packageManager).toString())
        return json
    }

    /** Year of birth and gender from CAS.targetingOptions, when set. */
    override fun user(json: JSONStringer): JSONStringer {
        val targeting = CAS.targetingOptions
        if (targeting.age > 0) {
            // Age is subtracted from the current calendar year; an age of zero or less writes no
            // yob key.
            json.key("yob").value((Calendar.getInstance().get(Calendar.YEAR) - targeting.age).toLong())
        }
        // Gender codes other than 1 and 2 leave the key out.
        when (targeting.gender) {
            1 -> json.key("gender").value("M")
            2 -> json.key("gender").value("F")
        }
        return json
    }

    override fun impression(json: JSONStringer): JSONStringer {
        // The number itself, not the formatted floor string.
        json.key("bidfloor").value(price)
        json.key("bidfloorcur").value("USD")
        json.key("secure").value(1L)
        return json
    }

    /** The screen size in dp, for fullscreen banner and video objects. */
    override fun writeFormat(json: JSONStringer): JSONStringer {
        val configuration: Configuration = context.resources.configuration
        json.key("w").value(configuration.screenWidthDp.toLong())
        json.key("h").value(configuration.screenHeightDp.toLong())
        return json
    }

    override fun regs(json: JSONStringer): JSONStringer {
        json.key("coppa").value(0L)
        return json
    }

    override fun ext(json: JSONStringer): JSONStringer {
        // Writes both the ext key and its object, so callers must not open ext themselves.
        json.key("ext").`object`().key("placement").value(placement).endObject()
        return json
    }

    override fun source(json: JSONStringer): JSONStringer {
        // tid is a new random UUID on every call, so each request written gets its own transaction
        // id.
        json.key("source").`object`()
            .key("fd").value(1L)
            .key("tid").value(UUID.randomUUID().toString())
            .endObject()
        return json
    }
}
