/*
 * Builds one line per event from the waterfall name, network name, identifier and event, and keeps
 * the latest 100 lines in a shared synchronized list; every line also goes to logcat in debug
 * mode.
 */
package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.internal.mediation.DebugFlags
import java.util.Collections

/**
 * Keeps the session's ad events in memory, and logs them in debug mode.
 */
internal object Analytics {
    private val agents = Collections.synchronizedSet(HashSet<String>())
    val events: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

    fun registerAgent(agent: BaseMediationAd) {
        agents.add(agent.identifier)
    }

    fun logEvent(agent: BaseMediationAd, event: String, waterfallName: String, addToCache: Boolean) {
        val text = "$waterfallName ${agent.networkName} ${agent.identifier} $event"
        // A line enters the list when asked to be cached, or when an agent with the same
        // identifier was registered.
        if (addToCache || agents.contains(agent.identifier)) {
            events.add(text)
            if (events.size > 100) events.removeAt(0)
        }
        if (DebugFlags.isDebugMode()) Log.d("CAS", "Analytics\t$text")
    }
}
