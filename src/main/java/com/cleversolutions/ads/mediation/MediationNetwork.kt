/*
 * Runs one ad network's initialization as a small state machine and gives network adapters shared
 * helpers for logging, settings and bidding. initialize starts from the pending state, and
 * startInit verifies the integration, marks the network as initializing, then either waits while
 * the network name is locked or calls initMain and arms a 15 second timeout. The adapter reports
 * back through onInitialized or onInitializeDelayed, which post handleInitResult on the Scheduler
 * rather than running it inline. Every state change is pushed to weakly held WrapperHandler
 * listeners, which are dropped after success or a hard error. A failed result falls back to
 * pending after 30 seconds, so initialization can be tried again.
 */
package com.cleversolutions.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AppOpenAdManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.ServiceLocator
import com.cleversolutions.internal.bidding.CrossMediationBidAgent
import com.cleversolutions.internal.mediation.AdapterResult
import com.cleversolutions.internal.mediation.DebugFlags
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.reflect.KClass
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply initMain, version checks and the per-format ad factories, and the base class
 * owns the shared state and the listener set.
 */
abstract class MediationNetwork(val net: String) {
    val settings
        get() = CAS.settings

    var appID = ""

    /**
     * Stays null until the first subscriber arrives, and is set back to null after success or a
     * hard error, so later subscribers start a fresh set.
     */
    private var listeners: MutableSet<WeakReference<WrapperHandler>>? = null
    // 0 initialized, 1 not initialized, 2 initializing, 3 failed, 4 timed out, 5 error
    internal var state = 1
    internal var errorMessage: String? = null
    internal val adTypeECPM = FloatArray(3)

    val contextService: ContextProvider
        get() = ServiceLocator.contextService
    val userID
        get() = DebugFlags.getUserID()

    // Format ids: 1 banner, 2 interstitial, 4 rewarded
    fun getRemoteField(format: Int, size: AdSize?, isMediumTablet: Boolean, isLargeTablet: Boolean): String? =
            when (format) {
                // Banner field by height, checked in order: height 250 on a medium tablet gives
                // banner_rtbMREC, 90 on a large tablet gives banner_rtbLEAD, 90 on a medium-only
                // tablet falls through to banner_rtb, and 32 gives null.
                1 -> {
                    val height = size?.height
                    when {
                        height == null -> null
                        isMediumTablet && height >= 250 -> "banner_rtbMREC"
                        isLargeTablet && height >= 90 -> "banner_rtbLEAD"
                        height >= 50 -> "banner_rtb"
                        else -> null
                    }
                }
                2 -> "inter_rtb"
                4 -> "reward_rtb"
                else -> null
            }

    /**
     * Returns false after setting state 5, which initialize never leaves, so a network that fails
     * verification is not retried; the caller notifies listeners.
     */
    internal fun validateBeforeInit(): Boolean {
        // A throwing verification counts as a failure, with the exception message (or, without
        // one, the exception itself) as the error.
        val errorHint = try {
            // By default the one-argument overload delegates to getVerifyError(), which returns an
            // empty string.
            getVerifyError(false)
        } catch (error: Throwable) {
            error.localizedMessage ?: error.toString()
        }
        // An empty hint means the integration passed verification.
        if (errorHint.isNotEmpty()) {
            // Network bad device configuration error
            Log.e("CAS", "Verification\t[$net] failed: $errorHint")
            state = 5
            errorMessage = errorHint
            return false
        }
        return true
    }

    @WorkerThread
    @Throws(JSONException::class)
    fun getBiddingRequest(settings: JSONObject, type: AdType): JSONObject {
        // The request comes from DebugFlags, while buildBiddingRequest is a hook that does nothing
        // unless a subclass overrides it.
        return DebugFlags.createBiddingRequest(settings, type)
    }

    @WorkerThread
    open fun buildBiddingRequest(settings: JSONObject, type: AdType, result: JSONObject) {
    }

    @WorkerThread
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun getVersionAndVerify(): String?

    @WorkerThread
    abstract fun getRequiredVersion(): String

    /**
     * Logs the message only if debug mode is enabled
     * @see DebugFlags
     */
    fun log(message: String) {
        val text = "Internal\t[$net] $message"
        if (DebugFlags.isDebugMode()) Log.d("CAS", text)
        // Flushes even when debug mode is off and nothing was logged.
        DebugFlags.flush()
    }

    fun warning(message: String) {
        Log.w("CAS", "Internal\t[$net] $message")
        DebugFlags.flush()
    }

    @WorkerThread
    internal fun initialize() {
        // Only the pending state starts work, so calls made while initializing, initialized,
        // failed or timed out are ignored.
        if (state != 1) return
        // A subclass may override isInitialized to report readiness before state is 0; initMain is
        // then skipped and waiting listeners are told at once.
        if (isInitialized) {
            state = 0
            notifyListeners()
            listeners = null
            return
        }
        startInit()
    }

    @WorkerThread
    private fun startInit() {
        if (!validateBeforeInit()) {
            notifyListeners()
            listeners = null
            return
        }

        // State 2 is set before the lock check because unlockInitializeNetwork restarts a waiting
        // network only when it finds it in state 2.
        state = 2
        val lockedNetworks = DebugFlags.getLockedNetworks()
        // A locked network returns without a timeout and stays in state 2 until another network
        // unlocks its name.
        if (lockedNetworks?.contains(net) == true) {
            // Halt initialize process by other network initialization
            if (DebugFlags.isDebugMode()) Log.d("CAS", "Delayed init\t[$net] cause Locked by another network")
            return
        }

        val beginMessage = "Begin init\t[$net] B[${adTypeECPM[0]}] I[${adTypeECPM[1]}] R[${adTypeECPM[2]}]"
        if (DebugFlags.isDebugMode()) Log.d("CAS", beginMessage)
        DebugFlags.flush()
        try {
            initMain()
            // The result is posted rather than applied inline, so state is usually still 2 here;
            // if the result lands first, the check inside the delayed task skips the timeout.
            if (state == 2) {
                // Max allowed init time 15 sec. If not completed will call now as an error
                Scheduler.postDelayed(15000L) {
                    if (state == 2) onInitializeTimeout()
                }
            }
        } catch (ex: Throwable) {
            // The ContextProvider accessors throw this when no activity or context is available;
            // startInit is tried again after 2 seconds while the state stays 2.
            if (ex is ActivityNotFoundException) {
                // Start when the activity may be
                if (DebugFlags.isDebugMode()) Log.d("CAS", "Delayed init\t[$net] cause Activity not found")
                val task = Runnable { startInit() }
                if (!Scheduler.isScheduled(task)) Scheduler.postDelayed(2000L, task)
            } else {
                state = 5
                // Missing SDK classes become "SDK Not Found"; any other exception is logged with
                // its stack trace, and its message, which may be null, becomes the error.
                errorMessage = if (ex is ClassNotFoundException || ex is NoClassDefFoundError) {
                    "SDK Not Found"
                } else {
                    Log.e("CAS", "Catch Initialization\t[$net] failed::${ex.javaClass.name}", ex)
                    ex.message
                }
                notifyListeners()
                listeners = null
            }
        }
    }

    /**
     * Called if max allowed init time 15 sec expired
     */
    open fun onInitializeTimeout() {
        // State 4 is not pending, so initialize will not start again, and the listeners are kept
        // rather than cleared.
        state = 4
        errorMessage = "canceled by time out"
        Log.e("CAS", "Initialization\t[$net] canceled by time out")
        notifyListeners()
    }

    @WorkerThread
    open fun isEarlyInit(): Boolean = false

    /**
     * Call to set initialize state
     */
    fun onInitialized(succeeded: Boolean, message: String) {
        // The state change happens later on the Scheduler, not on the calling thread.
        Scheduler.execute(createResultTask(succeeded, message))
    }

    /**
     * Call to set initialize state as success with delay
     */
    fun onInitializeDelayed() {
        // Reports success after a fixed 500 ms delay.
        Scheduler.postDelayed(500L, createResultTask(true, ""))
    }

    /**
     * Call to set initialize state as success with delay
     */
    fun onInitializeDelayed(delayMS: Long) {
        Scheduler.postDelayed(delayMS, createResultTask(true, ""))
    }

    private fun createResultTask(succeeded: Boolean, message: String): Runnable {
        // Each call makes a new Runnable, so every reported result runs its own handleInitResult.
        return Runnable { handleInitResult(succeeded, message) }
    }

    @WorkerThread
    private fun handleInitResult(succeeded: Boolean, message: String) {
        if (succeeded) {
            val debugMessage = "Initialization\t[$net] successes $message"
            if (DebugFlags.isDebugMode()) Log.d("CAS", debugMessage)
            DebugFlags.flush()
            this.state = 0
            this.errorMessage = null
        } else { // Network fail initialize. After 30 sec the state returns to pending so init may be retried
            Log.e("CAS", "Initialization\t[$net] failed: $message")
            this.state = 3
            this.errorMessage = message
            // Restores pending only if nothing else changed the state in the meantime, such as a
            // later success.
            Scheduler.postDelayed(30_000L) {
                if (state == 3) {
                    state = 1
                    errorMessage = null
                    if (DebugFlags.isDebugMode()) Log.d("CAS", "Initialization\t[$net] restored")
                    // The kept listeners hear of it, so they may initialize again.
                    notifyListeners()
                }
            }
        }
        // Listeners hear both outcomes, but the set is cleared only on success, so listeners of a
        // failed network still hear the later restore.
        notifyListeners()
        if (succeeded) listeners = null
    }

    @WorkerThread
    private fun notifyListeners() {
        // Collected references are skipped, not removed from the set.
        listeners?.forEach { weakRef ->
            weakRef.get()?.handleWrapper(this)
        }
    }

    @WorkerThread
    fun lockInitializeNetwork(network: String) {
        // The lock list is shared through DebugFlags and is created as a synchronized list on
        // first use.
        val list = DebugFlags.getLockedNetworks()
        if (list == null)
            DebugFlags.setLockedNetworks(Collections.synchronizedList(mutableListOf(network)))
        else
            list.add(network)
    }

    @WorkerThread
    fun unlockInitializeNetwork(network: String) {
        // Removes one occurrence, so a name locked twice still blocks after a single unlock.
        DebugFlags.getLockedNetworks()?.remove(network)
        val net = DebugFlags.findNetwork(network)
        // Restarts the named network, not this one, and only if it is still waiting in state 2.
        if (net != null && net.state == 2) net.startInit()
    }

    /**
     * Flag of the initialized SDK
     */
    open val isInitialized: Boolean
        get() = state == 0

    @WorkerThread
    internal fun subscribeOnInit(callback: WrapperHandler) {
        // An already initialized network calls back at once, and the callback is not stored.
        if (isInitialized) {
            callback.handleWrapper(this)
            return
        }
        val weakRef = WeakReference(callback)
        val listener = listeners
        if (listener != null) listener.add(weakRef)
        else listeners = mutableSetOf(weakRef)
    }

    /**
     * Check if network disabled by any reason
     */
    open val isActive: Boolean
        get() = true

    /**
     * Returns an error message if network is not fully integrated, otherwise an empty string
     */
    @WorkerThread
    open fun getVerifyError(): String = ""

    /**
     * Returns an error message if network is not fully integrated, otherwise an empty string
     */
    @WorkerThread
    open fun getVerifyError(isForDialog: Boolean): String = getVerifyError()

    /**
     * Network adapter version
     */
    @WorkerThread
    open fun getAdapterVersion(): String = "2.8.5"

    /**
     * Mediation adapter name
     */
    @WorkerThread
    open fun getAdapterNameForMediation(mediationID: Int): String? = null

    @WorkerThread
    open fun getNetworkClass(): KClass<*> = AdapterResult::class

    protected fun skipInitialize() {
        // Only a pending network is marked initialized, and listeners are not notified.
        if (state == 1) {
            state = 0
        }
    }

    open fun onInitSecondProcess(context: Context) {
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun prepareSettings(info: AdInfo) {
    }

    @WorkerThread
    abstract fun initMain()

    open fun initAppOpenAd(settings: String, manager: AppOpenAdManager): AppOpenMediationAd? {
        return null
    }

    @WorkerThread
    @Throws(AdInitException::class, JSONException::class)
    open fun initInterstitial(info: AdInfo): BaseMediationAd {
        // Formats a network does not override end in NotImplementedError.
        throw NotImplementedError("Format not supported")
    }

    @WorkerThread
    @Throws(AdInitException::class, JSONException::class)
    open fun initRewarded(info: AdInfo): BaseMediationAd {
        throw NotImplementedError("Format not supported")
    }

    @WorkerThread
    @Throws(AdInitException::class, JSONException::class)
    open fun initBanner(info: AdInfo, size: AdSize): BannerMediationAd {
        throw NotImplementedError("Format not supported")
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun initBanner(info: AdInfo): BannerMediationAd {
        // This overload takes no size and throws unless a subclass overrides it.
        throw NotImplementedError()
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun initBidding(format: Int, info: AdInfo, size: AdSize?): BidAgent? = null

    /**
     * @return loaded value from `const` data of the object
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String =
            Class.forName(className).getDeclaredField(constName).get(null)?.toString() ?: ""

    /**
     * Return meta-data value.
     * @return null if data is missing
     */
    fun getMetaData(key: String): String? {
        // Any failure while reading the metadata map is treated the same as a missing key.
        return try {
            DebugFlags.getMetaDataMap()?.get(key)
        } catch (error: Throwable) {
            null
        }
    }

    /**
     * @return `true` if demo ad mode is enabled
     */
    val isDemoAdMode
        get() = DebugFlags.getDemoAdMode() ?: false

    // Allowed unless the lowest bit of the debug flags is set
    val isAvoidAndroid8ANRAllowed: Boolean
        get() = (DebugFlags.getDebugFlags() and 1) != 1

    open fun onDebugModeChanged(isEnabled: Boolean) {}

    open fun onMuteAdSoundsChanged(muted: Boolean) {}

    fun getCrossMediation(field: String, remote: JSONObject, format: Int, data: AdInfo): BidAgent? {
        // optString gives an empty string when the key is absent, so a missing key or a value of
        // cas yields null, while any other name produces a cross-mediation bid agent for that
        // network.
        val network = remote.optString("mediation")
        if (network.isNotEmpty() && network != "cas") {
            return CrossMediationBidAgent(format, data, network)
        }
        return null
    }
}
