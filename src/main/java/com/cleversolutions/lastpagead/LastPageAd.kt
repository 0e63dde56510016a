/*
 * Builds a banner unit whose view is one TextView showing the content headline; a tap reports a
 * click, then asks the system to open the content's destination URL. createView builds the view
 * once and then reuses it. onDispose hands the view to postDetach and clears the reference, so a
 * later createView builds a new one.
 */
package com.cleversolutions.lastpagead

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.BannerMediationAd

/**
 * A banner showing the owner's last page content: its headline, and a click opens its url.
 */
class LastPageAd(
    private val viewContext: Context,
    private val content: LastPageAdContent,
    val placement: AdType,
    size: AdSize
) : BannerMediationAd(false) {

    private var view: TextView? = null

    init {
        setSize(size)
    }

    override val identifier: String
        get() = "LastPage"

    override val networkName: String
        get() = "LastPage"

    override fun createView(): View {
        // Returns the cached view, so repeated calls share one TextView instead of creating new
        // ones.
        view?.let { return it }
        return TextView(viewContext).also {
            it.text = content.headline
            it.layoutParams = createLayoutParams()
            it.setOnClickListener { open() }
            view = it
        }
    }

    private fun open() {
        // The click is reported before the launch, so it is counted even when no activity can
        // handle the URL.
        notifyClick()
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
            // NEW_TASK is needed because viewContext may not be an Activity, and starting an
            // activity from another kind of context fails without it.
            viewContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            logError("Open ${content.destinationURL}: $e")
        }
    }

    override fun onDispose() {
        super.onDispose()
        postDetach(view)
        view = null
    }
}
