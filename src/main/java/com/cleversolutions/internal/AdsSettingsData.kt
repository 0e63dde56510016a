package com.cleversolutions.internal

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.AdInfo
import org.json.JSONObject

/**
 * The manager's settings, read from one JSON object:
 * ```
 * { "id": "app", "waterfallName": "default", "userId": "", "debug": false, "bidHost": "http://127.0.0.1:8080",
 *   "networks": { "Vungle": { "id": "<app id>", ... } },
 *   "banner": { "size": [320, 50], "waterfall": [ { "net": "Vungle", "id": "<placement>", "cpm": 1.5 } ],
 *               "bidding": [ { "net": "AdColony", "id": "<zone>" } ] },
 *   "interstitial": { ... }, "rewarded": { "enabled": false, ... },
 *   "lastPage": { "headline": "...", "url": "https://..." } }
 * ```
 * A missing format, or one with "enabled": false, is disabled.
 */
internal class AdsSettingsData(json: JSONObject) {
    val id: String = json.optString("id", "default")
    val waterfallName: String = json.optString("waterfallName", "default")
    val userId: String = json.optString("userId")
    val debugMode: Boolean = json.optBoolean("debug")

    /** Scheme and host to send the bid requests to instead of the bid servers', if set. */
    val bidHost: String? = json.optString("bidHost").ifEmpty { null }

    /** Network name to its settings; identifier is the network's app id. */
    val networks = LinkedHashMap<String, UnitInfo>()

    /** Every waterfall and bidding unit; the per-format arrays index into it. */
    val units = ArrayList<UnitInfo>()
    val waterfall = HashMap<AdType, IntArray>()
    val bidding = HashMap<AdType, IntArray>()
    val enabled = HashSet<AdType>()
    var bannerSize: AdSize = AdSize.getDefault()
        private set
    val lastPage: LastPageAdContent?

    init {
        json.optJSONObject("networks")?.let { networksJson ->
            for (net in networksJson.keys()) networks[net] = UnitInfo(net, networksJson.getJSONObject(net))
        }
        for (type in arrayOf(AdType.Banner, AdType.Interstitial, AdType.Rewarded)) {
            val format = json.optJSONObject(type.name.lowercase()) ?: continue
            if (format.optBoolean("enabled", true)) enabled.add(type)
            waterfall[type] = readUnits(format, "waterfall")
            bidding[type] = readUnits(format, "bidding")
            if (type == AdType.Banner) format.optJSONArray("size")?.let {
                bannerSize = AdSize(it.getInt(0), it.getInt(1))
            }
        }
        lastPage = json.optJSONObject("lastPage")?.let {
            LastPageAdContent(it.getString("headline"), it.getString("url"))
        }
    }

    private fun readUnits(format: JSONObject, key: String): IntArray {
        val array = format.optJSONArray(key) ?: return IntArray(0)
        return IntArray(array.length()) { i ->
            val unit = array.getJSONObject(i)
            units.add(UnitInfo(unit.getString("net"), unit))
            units.size - 1
        }
    }

    /**
     * One network or unit entry of the settings.
     */
    class UnitInfo(private val net: String, private val json: JSONObject) : AdInfo {
        override val identifier: String = json.optString("id")

        /** The unit's floor price from the settings. */
        val cpm: Double = json.optDouble("cpm", 0.0)

        override fun getName(): String = net

        override fun toJson(): JSONObject = json
    }
}
