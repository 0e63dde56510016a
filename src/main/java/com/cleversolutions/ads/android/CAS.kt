package com.cleversolutions.ads.android

import android.content.Context
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.Settings
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK entry point.
 */
object CAS {
    @JvmStatic
    val settings: AdSettings = Settings()

    @JvmStatic
    val targetingOptions = TargetingOptions()

    internal val managers = ConcurrentHashMap<String, AdManager>()

    /**
     * Builds a manager from its settings JSON (see AdsSettingsData for the format).
     * @throws JSONException when the settings are not valid JSON.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun buildManager(context: Context, settingsJson: String): AdManager {
        val manager = AdManager(context, AdsSettingsData(JSONObject(settingsJson)))
        managers[manager.id] = manager
        return manager
    }

    /**
     * The manager built with this id, if any.
     */
    @JvmStatic
    fun getManager(id: String): AdManager? = managers[id]
}
