package com.cleversolutions.ads.mediation

import android.app.Activity
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdUnitInfo
import com.cleversolutions.ads.Settings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.ServiceLocator
import com.cleversolutions.internal.content.AdContent
import com.cleversolutions.internal.mediation.AdUnitListener
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationUnit
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

public abstract class BaseMediationAd : MediationUnit(), AdUnitInfo, WrapperHandler {

    public var lastError: String? = null

    public var errorCode: Int = -1

    public var instanceId: Int = 0

    final override var priority: Int = 0

    private var price = -1.0

    /**
     * Returns last set-up ad format Enum
     */
    public var adType: AdType = AdType.None
        private set

    /**
     * Held weakly. Once the manager is gone, logging does nothing and getContext() falls back to
     * contextService.
     */
    private var managerRef: WeakReference<MediationLogger>? = null

    private var adInfo: AdInfo? = null

    private var loadListenerRef: WeakReference<AdUnitListener>? = null
    private var contentListenerRef: WeakReference<AdContent>? = null

    private var loaded = false

    internal val contentListener: AdContent?
        get() = contentListenerRef?.get()

    val loadListener: AdUnitListener?
        get() = loadListenerRef?.get()

    /**
     * This is an empty string until setup supplies an adInfo.
     */
    override val identifier: String
        get() = adInfo?.identifier ?: ""

    override fun getMediationObject(): String? {
        return null
    }

    final override fun getPriceAccuracy(): Double {
        return price
    }

    override val networkName: String
        get() = adInfo?.getName() ?: ""

    /**
     * Returns current application Settings
     *
     * @return Current Settings application
     */
    val settings: Settings
        get() = CAS.settings

    val manager: MediationLogger?
        get() = managerRef?.get()

    val contextService: ContextProvider
        get() = ServiceLocator.contextService

    /**
     * Used context for show ad content.
     */
    fun getContext() = manager?.context ?: contextService.context

    val activity: Activity?
        get() {
            // The manager's context is preferred only when it is an Activity.
            manager?.let { manager ->
                val context = manager.context
                if (context is Activity) return context
            }
            return contextService.activity
        }

    /**
     * Sets up the unit for the given ad type and manager
     */
    @WorkerThread
    fun setup(
        type: AdType,
        manager: MediationLogger,
        priceAccuracy: Double,
        adInfo: AdInfo?
    ) {
        lastError = null
        setManager(manager)
        adType = type
        this.adInfo = adInfo
        // Any priceAccuracy at or below -0.1 keeps the previous price, which starts at -1.0.
        if (priceAccuracy > -0.1) price = priceAccuracy
    }

    /**
     * Show ad cache if available
     *
     * Invoked on Main thread
     */
    @MainThread
    protected abstract fun showContent()

    /**
     * Should return true if Ad is cached and can be shown
     *
     * Invoked on any thread
     */
    @AnyThread
    open fun isReady(): Boolean {
        // Both are required: the loaded flag and a zero status code from MediationUnit.
        return loaded && state == 0
    }

    /**
     * Should return true if Ad not private or closed and cache exist and can be shown
     *
     * Invoked on Main thread
     *
     * @return True if Ad cached and ready for show
     */
    @MainThread
    open fun isAvailable(): Boolean {
        return isReady()
    }

    /**
     * Checks whether it is time to make a new attempt to load the ad.
     *
     * @return True if new attempt allowed.
     */
    open fun isLoadable() = true

    fun log(message: String) {
        logPrefixed(message, false)
    }

    fun logPrefixed(message: String, isDebug: Boolean) {
        // Example: network "Name" with instanceId 3 logs "[Name_3] Loaded". Without adInfo this
        // becomes "[_0] ...".
        val text = "[${networkName}_$instanceId] $message"
        manager?.logDebug(text, isDebug)
    }

    open fun notifyShown() {
        contentListener?.onShown(this)
    }

    fun notifyClick() {
        contentListener?.onClick(this)
    }

    fun notifyRewarded() {
        contentListener?.onCompleted(this)
    }

    /**
     * Disposes the ad after a short delay and notifies listeners
     */
    open fun scheduleDispose() {
        // 4: dispose and notify
        Scheduler.postDelayed(200L, Action(4))
    }

    /**
     * Call Disposing action immediately on current Thread
     */
    @WorkerThread
    fun disposeSafely() {
        // Dispose errors are logged and swallowed, so callers such as onLoadFailed continue.
        try {
            onDispose()
        } catch (error: Throwable) {
            logError("Dispose error: $error")
        }
    }

    /**
     * @throws NotImplementedError
     */
    @WorkerThread
    public override fun handleWrapper(wrapper: MediationNetwork) {
        // The base implementation always throws. Units given a wrapper must override this.
        throw NotImplementedError()
    }

    @WorkerThread
    public override fun startLoading() {
        super.startLoading()
        loadContent()
        // A nonzero status after loadContent clears loaded, even if onLoaded already ran during
        // that call.
        if (state != 0) loaded = false
    }

    /**
     * Call method by timeout timer
     */
    public final override fun onLoadTimeout() {
        super.onLoadTimeout()
        logPrefixed("Load timeout", true)
        manager?.attachUnit(this)
        loadListener?.onUnitFailed(this)
    }

    /**
     * Call method by system callback for success loaded content
     */
    @WorkerThread
    public final override fun onLoaded() {
        log("Loaded [" + elapsedLoadMillis() + " millis]")
        loaded = true
        lastError = null
        errorCode = -1
        super.onLoaded()
        // A unit that reports loaded but fails isReady() becomes a failure with code 1001 and
        // status 3, and it is disposed.
        if (!isReady()) {
            onLoadFailed("Loaded but not cached", 1001, -1f, 3, true)
        } else {
            manager?.attachUnit(this)
            loadListener?.onUnitLoaded(this)
        }
    }

    @WorkerThread
    fun onLoadFailed(
        message: String?,
        errorCode: Int,
        retryIn: Float,
        status: Int,
        dispose: Boolean
    ) {
        logPrefixed("Failed to load: $message [${elapsedLoadMillis()} millis]", true)
        loaded = false
        lastError = message
        this.errorCode = errorCode
        // Retry delay in milliseconds. Error code 2 gives 10 s, codes 6 and 1004 give 6 min,
        // anything else uses retryIn seconds truncated to a whole number first: 2.7 gives 2000,
        // and the default -1 gives -1000.
        val retryMillis = when (errorCode) {
            2
            -> 10_000L
            6, 1004
            -> 360_000L
            else -> retryIn.toLong() * 1000L
        }
        updateStatus(retryMillis, status)
        manager?.attachUnit(this)
        val listener = contentListener
        // A banner with a content listener is neither disposed nor sent onShowFailed, and falls
        // through to the load listener. Any other unit is disposed when asked, and if it has a
        // content listener it gets onShowFailed and the load listener is not told.
        if (this !is BannerMediationAd || listener == null) {
            if (dispose) disposeSafely()
            if (listener != null) {
                listener.onShowFailed(this, message ?: "Failed load")
                return
            }
        }
        loadListener?.onUnitFailed(this)
    }

    /**
     * Notifies of a successful load on a background thread
     */
    open fun postOnLoaded() {
        // 0: notify loaded
        Scheduler.execute(Action(0))
    }

    /**
     * Reports a failed load with the default error code
     */
    open fun onAdFailedToLoad(message: String?, retryIn: Float = -1f) {
        onAdFailedToLoad(message, 3, retryIn)
    }

    /**
     * Reports a failed load on a background thread
     */
    open fun onAdFailedToLoad(message: String?, errorCode: Int, retryIn: Float = -1f) {
        Scheduler.execute {
            onLoadFailed(message, errorCode, retryIn, 3, true)
        }
    }

    /**
     * The network's placement of this unit; the settings identifier by default.
     */
    open fun getPlacementId(): String = identifier

    protected fun postPrepare() {
        // 11: prepare ad
        Scheduler.runOnMain(Action(11))
    }

    @AnyThread
    protected fun postDetach(view: Any?) {
        // Null views are ignored. Failures to schedule the detach are logged, not thrown.
        if (view == null) return
        try {
            // 22: detach view
            Scheduler.callOnMain(
                15L, Action(22, view)
            )
        } catch (e: Throwable) {
            logError(e.toString())
        }
    }

    open fun postShowFailure(error: String) {
        // 12: notify show failed
        Scheduler.execute(Action(12, error))
    }

    @WorkerThread
    fun postShow() {
        // Cleared before posting, so isReady() reports false until the show action runs on main.
        loaded = false
        // 13: show content
        Scheduler.runOnMain(Action(13))
    }

    internal fun setContentListener(listener: AdContent?) {
        // Held weakly. Once the listener is collected, contentListener returns null and every
        // notify call does nothing.
        contentListenerRef = if (listener == null) null else WeakReference(listener)
    }

    fun setLoadListener(listener: AdUnitListener?) {
        loadListenerRef = if (listener == null) null else WeakReference(listener)
    }

    /**
     * Prepare view for show at [showContent] method, but if ad has own Activity or
     * not need prepare before show then left empty.
     * Or prepare other objects here  before show it like an load image or video
     *
     * Invoked on Main thread
     */
    @MainThread
    protected open fun prepare() {}

    @MainThread
    protected open fun detachView(behind: Any) {}

    fun setManager(manager: MediationLogger?) {
        this.managerRef = if (manager == null) null else WeakReference(manager)
    }

    /**
     * Starts loading ad content, called from [startLoading]
     */
    @WorkerThread
    protected abstract fun loadContent()

    fun logError(message: String) {
        manager?.logError("[${networkName}_$instanceId] $message")
    }

    fun logWarning(message: String) {
        Log.w("CAS", "[${networkName}_$instanceId] $message")
    }

    @WorkerThread
    open fun onDispose() {
        loaded = false
        logPrefixed("Disposed", true)
    }

    @WorkerThread
    private fun disposeAndNotify() {
        // Disposal completes before the manager and the content listener are notified.
        disposeSafely()
        manager?.attachUnit(this)
        contentListener?.onClosed(this)
    }

    /**
     * Posted as a Runnable for codes 0, 4, 11, 12 and 13. Used as a Callable only for code 22,
     * which detaches the view held in data.
     */
    inner class Action(private val action: Int, private val data: Any? = null) :
        Runnable, Callable<Boolean> {
        override fun run() {
            try {
                when (action) {
                    // notify loaded
                    0 -> onLoaded()
                    // dispose and notify
                    4 -> disposeAndNotify()
                    // prepare ad
                    11 -> try {
                        prepare()
                    } catch (error: Throwable) {
                        // A prepare() exception is reported as a load failure with code 0 and a
                        // 360 s retry.
                        onAdFailedToLoad(error.toString(), 0, 360f)
                    }
                    // notify show failed
                    12 -> {
                        val listener = contentListener
                        if (listener == null) {
                            logError("Show failed skipped because Content Listener is Null")
                        } else {
                            // data is the error String passed by postShowFailure.
                            listener.onShowFailed(this@BaseMediationAd, data as String)
                        }
                    }
                    // show content
                    13 -> try {
                        // postShow cleared loaded, so it is set again here for the default
                        // isReady() to pass inside isAvailable(). It is cleared before showContent
                        // so the unit no longer reports ready while shown.
                        loaded = true
                        if (isAvailable()) {
                            loaded = false
                            showContent()
                        } else {
                            postShowFailure("Invalid cache")
                        }
                    } catch (error: Throwable) {
                        postShowFailure(error.toString())
                    }
                }
            } catch (e: Throwable) {
                // Any exception from an action is logged under the "CAS" tag and not rethrown.
                val text = "${adType.name}\t[${networkName} Action $action exception"
                Log.e("CAS", "Catch $text:${e.javaClass.name}", e)
            }
        }

        @MainThread
        override fun call(): Boolean {
            // 22: detach view
            if (action == 22 && data != null) {
                detachView(data)
                return true
            }
            return false
        }
    }
}
