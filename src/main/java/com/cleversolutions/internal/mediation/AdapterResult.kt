/*
 * Builds a mediation adapter by reflection from a network name and records how the attempt ended.
 * `create` is the entry point and `instantiateAdapter` does the reflection. `mapNetworkName`
 * renames some network names and returns null for "MAX" and "FairBid".
 */
package com.cleversolutions.internal.mediation

import android.util.Log
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.internal.Logger
import java.util.Locale

internal class AdapterResult private constructor(
    val empty: Boolean,
    val failed: Boolean,
    val adapter: MediationNetwork?
) {
    companion object {
        fun create(net: String): AdapterResult {
            // An empty name gives a result that is both empty and failed, with no adapter.
            if (net.isEmpty()) return AdapterResult(true, true, null)
            var adapter: MediationNetwork? = null
            var failed = true
            try {
                // A missing adapter class is caught by the first two catches and leaves failed
                // true. Any other error is logged in debug mode and leaves failed false with no
                // adapter.
                adapter = instantiateAdapter(net)
                failed = false
            } catch (e: NoClassDefFoundError) {
                // Adapter not exist in project
            } catch (e: ClassNotFoundException) {
            } catch (e: Throwable) {
                val errorDesc = "Create [$net]: $e"
                if (Logger.isDebug()) Log.d("CAS", errorDesc)
                adapter = null
                failed = false
            }
            return AdapterResult(false, failed, adapter)
        }

        private fun instantiateAdapter(name: String): MediationNetwork? {
            val pkg = "com.cleversolutions.adapters"
            // For example "unity" becomes "com.cleversolutions.adapters.UnityAdapter". A class
            // that is not a MediationNetwork yields null instead of throwing.
            val className = name.capitalize(Locale.ENGLISH)
            val adapterClass = Class.forName(pkg + "." + className + "Adapter")
            return adapterClass.newInstance() as? MediationNetwork
        }


        fun mapNetworkName(net: String): String? {
            return when (net) {
                "Unity" -> "UnityAds"
                "Yandex" -> "YandexAds"
                "Facebook" -> "AudienceNetwork"
                "AdMob" -> "GoogleAds"
                "MAX" -> null
                "FairBid" -> null
                "PSVTarget" -> "CrossPromo"
                else -> net
            }
        }

    }
}
