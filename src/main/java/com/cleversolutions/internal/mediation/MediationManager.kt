package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.ads.mediation.WrapperHandler
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.PriceFormatter
import com.cleversolutions.internal.Settings
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.content.FullscreenContent
import java.lang.ref.WeakReference

/**
 * Loads and serves one ad format: the waterfall units of the settings, loaded in order one at a
 * time under a [UnitTimer], and the format's bidders through one [BiddingManager].
 * A round starts with [prepareLoad] and goes on with [loadNextUnit]; it ends when a unit loads
 * ([onAdReady]) or when the waterfall is exhausted ([onLoadFailed]), and then
 * [onIdle] runs, which starts the next round when a retry is due. Failed units sit out until
 * their retry delay has passed.
 */
internal open class MediationManager(
    private val type: AdType,
    val data: AdsSettingsData,
    waterfallData: IntArray,
    private val adSize: AdSize?
) : MediationLogger, AdUnitListener {

    private var owner: WeakReference<AdManager>? = null

    val manager: AdManager?
        get() = owner?.get()

    val name: String
        get() = describe()

    /** The highest settings price among the ready waterfall units. */
    @Volatile
    var floorPrice = 0.0
        private set

    var weakContext = WeakReference<Context>(null)
        private set

    override val context: Context?
        get() = weakContext.get()

    private val slots = ArrayList<Slot>()
    private var bidding: BiddingManager? = null
    private val biddingNetworks = ArrayList<MediationNetwork>()
    private val loadTimer = UnitTimer()
    private var loadIndex = -1

    @Volatile
    private var roundActive = false
    /** Counts rounds and retries; a pending retry runs only while it is the last one. */
    private var retryId = 0
    private var lastErrorCode = 3

    private val initListener = object : WrapperHandler {
        @WorkerThread
        override fun handleWrapper(mediator: MediationNetwork) {
            if (mediator.isInitialized) {
                for (slot in slots) if (slot.network == mediator) slot.createUnit()
            } else if (mediator.state != 1) {
                logWarning("Network ${mediator.net} not initialized: ${mediator.errorMessage}")
            }
            if (roundActive) {
                startBidding()
                loadNextUnit()
            } else {
                loadAgain()
            }
        }
    }

    init {
        for (index in waterfallData) {
            val info = data.units[index]
            val network = DebugFlags.findNetwork(info.getName())
            if (network == null) logWarning("Network not found: ${info.getName()}")
            else slots.add(Slot(info, network))
        }
        val format = when (type) {
            AdType.Banner -> 1
            AdType.Interstitial -> 2
            else -> 4
        }
        val bidders = ArrayList<BidAgent>()
        for (index in data.bidding[type] ?: IntArray(0)) {
            val info = data.units[index]
            val network = DebugFlags.findNetwork(info.getName()) ?: continue
            biddingNetworks.add(network)
            try {
                val field = network.getRemoteField(format, adSize, false, false) ?: ""
                (network.getCrossMediation(field, info.toJson(), format, info)
                    ?: network.initBidding(format, info, adSize))?.let { bidders.add(it) }
            } catch (e: Throwable) {
                logError("Bidding unit of ${info.getName()} failed: $e")
            }
        }
        if (bidders.isNotEmpty()) {
            val biddingManager = BiddingManager(type, bidders, WeakReference(this))
            for (unit in biddingManager.bidItems) unit.manager = WeakReference(biddingManager)
            bidding = biddingManager
        }
    }

    fun attachOwner(owner: AdManager) {
        this.owner = WeakReference(owner)
        // Networks call back on init, and a round starts or goes on when one is done.
        Scheduler.execute {
            for (network in (slots.map { it.network } + biddingNetworks).distinct()) {
                network.subscribeOnInit(initListener)
            }
        }
    }

    fun adType(): AdType = type

    open fun describe(): String = type.name

    fun trackContext(ref: WeakReference<Context>) {
        weakContext = ref
    }

    /**
     * Starts a round unless one runs: the bidders are asked and the waterfall starts from its top.
     */
    @WorkerThread
    fun prepareLoad() {
        if (roundActive) return
        roundActive = true
        retryId++
        loadIndex = -1
        startBidding()
    }

    /**
     * Asks the bidders once none of their networks is still initializing; a network restored
     * after a failed init initializes again first.
     */
    @WorkerThread
    private fun startBidding() {
        val biddingManager = bidding ?: return
        for (network in biddingNetworks) network.initialize()
        if (biddersInitializing()) return
        if (biddingManager.isIdle) biddingManager.attachController(this)
    }

    private fun biddersInitializing(): Boolean = biddingNetworks.any { it.state == 2 }

    /**
     * Loads the next waterfall unit that may load, or ends the round. Outside a round, the next
     * one is started when a retry is due.
     */
    @WorkerThread
    fun loadNextUnit() {
        if (!roundActive) {
            retryLater()
            return
        }
        if (loadTimer.isActive()) return
        while (++loadIndex < slots.size) {
            val slot = slots[loadIndex]
            if (!slot.network.isInitialized) {
                // The round waits for a network that initializes; a network restored after a
                // failed init (it kept its listeners) tries again. Failed networks are skipped.
                slot.network.initialize()
                if (slot.network.state == 2) {
                    loadIndex--
                    return
                }
                continue
            }
            val unit = slot.unit ?: slot.createUnit() ?: continue
            if (unit.isReady()) {
                endRound(true)
                return
            }
            if (unit.state == 2 || !unit.isRetryDue()) continue
            logMessage("Load ${unit.networkName} ${unit.identifier}")
            unit.setLoadListener(this)
            loadTimer.start(unit, 1L)
            return
        }
        endRound(requestAd(false) != null)
    }

    /**
     * A failed waterfall is reported only once the bidders have answered too.
     */
    @WorkerThread
    private fun endRound(loaded: Boolean) {
        roundActive = false
        val biddingManager = bidding
        val biddingPending = biddingManager != null &&
            (!biddingManager.isIdle || biddersInitializing())
        if (loaded) onAdReady() else if (!biddingPending) onLoadFailed(lastErrorCode)
        onIdle()
    }

    /**
     * Starts a new round when the format is enabled, none runs and no ad is ready.
     */
    @WorkerThread
    private fun loadAgain() {
        if (manager?.isEnabled(type) == false) return
        if (!roundActive && requestAd(false) == null) {
            prepareLoad()
            loadNextUnit()
        }
    }

    /**
     * With no ad ready, starts the next round once the earliest retry of a unit or bidder is due,
     * and not sooner than the load timeout. A round that starts before makes it moot.
     */
    @WorkerThread
    private fun retryLater() {
        if (manager?.isEnabled(type) == false || requestAd(false) != null) return
        val units = slots.mapNotNull { it.unit } + (bidding?.bidItems ?: emptyList())
        val due = units.minOfOrNull { it.retryDelayMillis() } ?: return
        val id = ++retryId
        Scheduler.postDelayed(maxOf(due, Settings.timerFactor())) { if (id == retryId) loadAgain() }
    }

    @WorkerThread
    override fun onUnitLoaded(unit: BaseMediationAd) {
        if (loadTimer.isTracking(unit)) loadTimer.cancel()
        if (roundActive) endRound(true) else onAdReady()
    }

    @WorkerThread
    override fun onUnitFailed(unit: BaseMediationAd) {
        if (!loadTimer.isTracking(unit)) return
        loadTimer.cancel()
        if (unit.errorCode >= 0) lastErrorCode = unit.errorCode
        loadNextUnit()
    }

    /**
     * The best ready ad: the loaded bid content when its bid beats the ready waterfall unit's
     * price. Taking it hands it out, so the next load uses a new unit.
     */
    fun requestAd(take: Boolean): BaseMediationAd? {
        val online = Scheduler.isOnline
        val slot = slots.firstOrNull { slot ->
            slot.unit?.let { it.isReady() && (online || it.isLoadable()) } == true
        }
        val unit = slot?.unit
        val biddingManager = bidding
        val bidUnit = biddingManager?.findLoadedUnit()
        val bidAgent = bidUnit?.agent
        if (bidAgent != null && (unit == null || bidUnit.bidPrice > unit.cpm())) {
            if (take) biddingManager.resetUnit(bidUnit)
            return bidAgent
        }
        if (take && slot != null) slot.unit = null
        return unit
    }

    /**
     * Shows the best ready ad in a [FullscreenContent], or reports that none is ready.
     */
    fun show(activity: Activity?, callback: AdCallback?, firstTry: Boolean) {
        if (activity != null) trackContext(WeakReference(activity))
        Scheduler.execute {
            val unit = requestAd(true)
            val content = FullscreenContent(this, callback)
            if (unit == null) {
                if (firstTry) logMessage("Show failed: no ad ready")
                content.reportError(1001)
                loadAgain()
            } else {
                content.show(unit)
            }
        }
    }

    @WorkerThread
    fun onAgentFailed(agent: BaseMediationAd) {
        logWarning("Show failed: ${agent.networkName} ${agent.lastError}")
    }

    @WorkerThread
    fun onAdClosed() {
        loadAgain()
    }

    // Bidding

    fun updatePrice(price: Double, flag: Boolean) {
        logDebug("Best bid " + PriceFormatter.format(price), !flag)
    }

    fun releaseUnit(unit: BidAgent) {
        val state = if (unit.isBidReady) PriceFormatter.format(unit.bidPrice) else "no bid"
        logDebug("Bidder ${unit.networkName}: $state", true)
    }

    /**
     * Compares the best bid with the ready waterfall price: a higher bid wins and its content
     * loads, otherwise every bid lost to that price.
     */
    @WorkerThread
    fun notifyBiddingDone() {
        val biddingManager = bidding ?: return
        val winner = biddingManager.findFirstBidUnit()
        if (winner != null && winner.bidPrice > floorPrice) {
            biddingManager.sendWinNotice(winner, floorPrice)
        } else {
            biddingManager.notifyClearingPrice(floorPrice)
            if (!roundActive && requestAd(false) == null) endRound(false)
        }
    }

    /**
     * The winner's content failed: the next round gives the ad to another unit.
     */
    @WorkerThread
    fun updateAds() {
        loadAgain()
    }

    /**
     * The winner's content loaded.
     */
    @WorkerThread
    fun updateUnits() {
        onAdReady()
    }

    // Hooks

    /**
     * A unit has loaded and an ad is ready.
     */
    open fun onAdReady() {
        logMessage("Ad ready")
    }

    /**
     * The whole waterfall failed with the last error code.
     */
    open fun onLoadFailed(code: Int) {
        logWarning("Load failed: " + AdError(code))
    }

    /**
     * A round has ended: loading goes on when a retry is due.
     */
    open fun onIdle() {
        loadNextUnit()
    }

    /**
     * Takes over the waiting requests of a manager this one replaces.
     */
    open fun restoreFrom(manager: MediationManager) {
    }

    // MediationLogger

    override fun attachUnit(unit: BaseMediationAd) {
        floorPrice = slots.mapNotNull { it.unit }.filter { it.isReady() }.maxOfOrNull { it.cpm() } ?: 0.0
    }

    fun logMessage(message: String) {
        logDebug(message, false)
    }

    fun logWarning(message: String) {
        Log.w("CAS", "$name\t$message")
    }

    override fun log(msg: String) {
        logMessage(msg)
    }

    override fun logDebug(msg: String, debugMode: Boolean) {
        if (!DebugFlags.isDebugMode()) return
        if (debugMode) Log.v("CAS", "$name\t$msg") else Log.d("CAS", "$name\t$msg")
    }

    override fun logError(msg: String) {
        Log.e("CAS", "$name\t$msg")
    }

    /**
     * One waterfall entry: its settings, its network, and the unit made once the network is
     * initialized.
     */
    private inner class Slot(
        val info: AdsSettingsData.UnitInfo,
        val network: MediationNetwork
    ) {
        var unit: BaseMediationAd? = null
        private var unsupported = false

        @WorkerThread
        fun createUnit(): BaseMediationAd? {
            unit?.let { return it }
            if (unsupported) return null
            return try {
                val created = when (type) {
                    AdType.Interstitial -> network.initInterstitial(info)
                    AdType.Rewarded -> network.initRewarded(info)
                    else -> network.initBanner(info, adSize ?: AdSize.getDefault())
                }
                created.setup(type, this@MediationManager, info.cpm, info)
                if (created is BannerMediationAd) created.setSize(adSize ?: AdSize.getDefault())
                unit = created
                created
            } catch (e: Throwable) {
                unsupported = true
                logError("${network.net} ${info.identifier} can't be used: $e")
                null
            }
        }
    }
}
