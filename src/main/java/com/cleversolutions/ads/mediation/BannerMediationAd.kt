package com.cleversolutions.ads.mediation

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSize
import java.util.concurrent.atomic.AtomicBoolean

public abstract class BannerMediationAd : BaseMediationAd {

    /**
     * Refresh is enabled by default.
     */
    public constructor() : this(true)

    constructor(refreshEnabled: Boolean) : super() {
        refreshable = refreshEnabled
    }

    var sizeIndex = -1
        private set

    val shown: AtomicBoolean = AtomicBoolean(false)

    var refreshable: Boolean

    private var _size = AdSize.getDefault()
    private var attached = false

    /**
     * Must be used final class RelativeLayout.LayoutParams for display View.
     */
    abstract fun createView(): View?

    override fun showContent() {
        // not used by banners
    }

    override fun loadContent() {
        // not used by banners
    }

    override fun scheduleDispose() {
        // not used by banners
    }

    override fun notifyShown() {
        // not used by banners
    }

    /**
     * Override this method for request new banner
     */
    @WorkerThread
    open fun onRefresh() {}

    @WorkerThread
    override fun isReady(): Boolean {
        // A banner is ready only when it can also supply a non-null view.
        return super.isReady() && createView() != null
    }

    /**
     * Prepare view for show at [showView] method.
     *
     * Invoked on Main thread
     */
    @MainThread
    open fun prepareView() {
        onPrepareView()
    }

    /**
     * Called from MAIN thread when need show banner
     */
    @MainThread
    open fun showView() {
        showContent()
    }

    /**
     * Prepare view for show at [showView] method, but if ad has own Activity or
     * not need prepare before show then left empty.
     * Or prepare other objects here  before show it like an load image or video
     *
     * Called from [prepareView]
     */
    open fun onPrepareView() {}

    @MainThread
    override fun detachView(behind: Any) {
        if (behind is View) {
            (behind.parent as? ViewGroup)?.let {
                it.removeView(behind)
                log("View removed from parent on Destroy")
            }
        }
    }

    /**
     * Banners report show failures as load failures, with error code 3 and no explicit retry.
     */
    override fun postShowFailure(error: String) {
        onAdFailedToLoad(error)
    }

    fun isAttached() = attached

    fun setShown(value: Boolean) {
        shown.set(value)
    }

    fun size(): AdSize = _size

    fun createLayoutParams(): RelativeLayout.LayoutParams {
        val context = getContext()
        // Indices follow the array order in selectBestSize. Both -1 and 0 fall back to BANNER.
        return when (getCurrentSizeIndex()) {
            1 -> RelativeLayout.LayoutParams(
                AdSize.LEADERBOARD.toWidthPixels(context),
                AdSize.LEADERBOARD.toHeightPixels(context)
            )
            2 -> RelativeLayout.LayoutParams(
                AdSize.MEDIUM_RECTANGLE.toWidthPixels(context),
                AdSize.MEDIUM_RECTANGLE.toHeightPixels(context)
            )
            else -> RelativeLayout.LayoutParams(
                AdSize.BANNER.toWidthPixels(context),
                AdSize.BANNER.toHeightPixels(context)
            )
        }
    }

    fun setSize(size: AdSize) {
        _size = size
        selectBestSize()
    }

    /**
     * Always returns true after recomputing sizeIndex.
     */
    fun validateSize(): Boolean {
        selectBestSize()
        return true
    }

    /**
     * Picks the largest-area standard size that fits inside _size in both width and height.
     * Because of <=, an equal area favors the later entry. Returns -1 when none fits.
     */
    fun selectBestSize(): Int {
        val selected = _size
        val banners = arrayOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE)
        var bestSize: AdSize? = null
        sizeIndex = -1
        for (i in banners.indices) {
            val needSize = banners[i]
            if (selected.width >= needSize.width && selected.height >= needSize.height) {
                if (bestSize == null || bestSize.width * bestSize.height <= needSize.width * needSize.height) {
                    bestSize = needSize
                    sizeIndex = i
                }
            }
        }
        return sizeIndex
    }

    fun getCurrentSizeIndex() = sizeIndex
}
