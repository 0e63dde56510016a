/*
 * Holds an optional context and activity, with non-null accessors that throw
 * ActivityNotFoundException when either is missing; the application is the context itself when
 * that is an Application, otherwise the activity's application.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context

interface ContextProvider {

    val contextOrNull: Context?

    val context: Context
        get() = contextOrNull ?: throw ActivityNotFoundException()

    val activityOrNull: Activity?

    val activity: Activity
        get() = activityOrNull ?: throw ActivityNotFoundException()

    val application: Application
        get() {
            val context = this.context
            return if (context is Application) context else activity.application
        }
}
