package com.cleversolutions.internal

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.mediation.ContextProvider
import java.lang.ref.WeakReference

/**
 * Holds the context provider that units and networks use.
 */
internal object ServiceLocator {
    @Volatile
    var contextService: ContextProvider = Holder(null)

    fun getContext(): Context = contextService.context

    /**
     * Keeps the application context, and the given activity weakly.
     */
    fun attach(context: Context) {
        contextService = Holder(context)
    }

    private class Holder(context: Context?) : ContextProvider {
        private val app: Context? = context?.applicationContext ?: context
        private val activityRef = WeakReference(context as? Activity)

        override val contextOrNull: Context?
            get() = app

        override val activityOrNull: Activity?
            get() = activityRef.get()
    }
}
