/*
 * Runs bid rounds for one ad type over a list of bid agents and hands the winning unit to a
 * mediation manager, which is held only by a weak reference. attachController starts a BiddingTask
 * when the manager is idle. Agents report back through onBidSuccess and onBidFailed, and
 * onTaskFinished sorts the list and releases the top unit to the manager. sendWinNotice picks a
 * clearing price and sends the win notice, then loadContent loads the winner's ad. The result
 * comes back through onUnitLoaded or onUnitFailed, since this class is the agent's load listener.
 * The list order set by compare decides which unit is "first" everywhere, so every path that
 * changes bid state sorts again before releasing bidItems[0].
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Scheduler
import com.cleversolutions.internal.PriceFormatter
import com.cleversolutions.internal.ServiceLocator
import com.cleversolutions.internal.mediation.AdUnitListener
import com.cleversolutions.internal.mediation.DebugFlags
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimer
import java.lang.ref.WeakReference
import java.util.Comparator
import org.json.JSONObject

internal class BiddingManager(type: AdType, val bidItems: MutableList<BidAgent>,
                              weakController: WeakReference<MediationManager>) : Comparator<BidAgent>,
        MediationLogger, AdUnitListener {

    /**
     * This is a var because attachController replaces the weak reference on every call.
     */
    private var controllerRef = weakController
    private val loadTimer = UnitTimer()
    /**
     * Non-null while a bid round runs; onTaskFinished clears it only when the finishing task is
     * this one.
     */
    private var currentTask: BiddingTask? = null
    private val adType = type

    init {
        // Cross mediation units are removed from the bid list
        bidItems.removeAll {
            // The filter returns true for every CrossMediationBidAgent, so all of them leave the
            // list whatever happens to their data. A failure is logged only when some other item
            // supports the network but the data cannot be forwarded.
            if (it is CrossMediationBidAgent) {
                if (bidItems.any { item -> item.isMediationSupported(it.networkName, it.data) }) {
                    var invalid = false
                    // Only "max" data can be forwarded, and only to the item whose dataId is
                    // "MAX"; any other supported network counts as a failure.
                    if (it.networkName == "max") {
                        val unit = bidItems.find { item -> item.dataId == "MAX" }
                        if (unit != null) {
                            unit.onDataUpdated(it.data)
                        } else invalid = true
                    } else invalid = true
                    if (invalid) {
                        logFailure("Cross mediation enable failed to: " + it.networkName, it.dataId)
                    }
                }
                true
            } else false
        }
        // Sorts the list up front so findFirstBidUnit and bidItems[0] follow the compare order
        // from the start.
        bidItems.sortWith(this)
    }

    val controller: MediationManager?
        get() = controllerRef.get()

    /**
     * Evaluated once, during construction, from the controller passed in then. Later
     * attachController calls do not change it, and it falls back to 0.0 when the reference is
     * already cleared.
     */
    val floorPrice = controller?.floorPrice ?: 0.0

    /**
     * Idle needs both no running task and no pending content-load timer.
     */
    val isIdle: Boolean
        get() = currentTask == null && !loadTimer.isActive()

    fun getAdType() = adType

    private fun buildLogMessage(message: String, network: String?) =
            if (network.isNullOrEmpty()) {
                (controller?.name ?: "Detached") + " Bidding | " + message
            } else {
                (controller?.name ?: "Detached") + " Bidding | [" + network + "] " + message
            }

    override fun log(message: String) {
        Log.w("CAS", buildLogMessage(message, null))
    }

    override fun logDebug(message: String, debugMode: Boolean) {
        log(message, null, debugMode)
    }

    /**
     * In debug mode, debugMode=true prints at verbose and false prints at debug. Outside debug
     * mode nothing is printed, but non-debug messages still call DebugFlags.trimLog.
     */
    fun log(message: String, network: String?, debugMode: Boolean) {
        if (DebugFlags.isDebugMode()) {
            val fullLog = buildLogMessage(message, network)
            if (debugMode) Log.v("CAS", fullLog)
            else {
                Log.d("CAS", fullLog)
                DebugFlags.trimLog()
            }
        } else if (!debugMode) {
            DebugFlags.trimLog()
        }
    }

    fun logFailure(message: String, network: String) {
        Log.w("CAS", buildLogMessage(message, network))
    }

    @WorkerThread
    fun onBidSuccess(unit: BidAgent) {
        // The unit is released to the manager before the task or the fallback below sees the bid.
        releaseUnit(unit)
        if (DebugFlags.isDebugMode()) {
            var msg = "Bid success: " + PriceFormatter.format(unit.bidPrice) + " [" + unit.elapsedLoadMillis() + " millis]"
            if (unit.placementId == unit.dataId) {
                log(msg, unit.dataId, false)
            } else {
                msg += " from " + unit.placementId
                log(msg, unit.dataId, false)
            }
        }
        val task = currentTask
        if (task != null) {
            task.onBidSuccess(unit)
        } else {
            bidItems.sortWith(this)
            val manager = controller
            if (manager != null) {
                manager.updatePrice(unit.bidPrice, false)
                manager.releaseUnit(bidItems[0])
                manager.notifyBiddingDone()
            }
        }
    }

    @WorkerThread
    fun onBidFailed(unit: BidAgent, error: BidError) {
        if (DebugFlags.isDebugMode()) {
            log("Bid failed: " + error.message + " Code:" + error.code
                    + " [" + unit.elapsedLoadMillis() + " millis]", unit.dataId, true)
            error.json?.let { if (it.length() != 0) log(it.toString(), unit.dataId, true) }
        }
        releaseUnit(unit)
        currentTask?.onBidFailed(unit)
    }

    @WorkerThread
    fun onTaskFinished(task: BiddingTask) {
        val manager = controller ?: return
        // A finished task that is not the current one is only logged and does not touch the
        // manager.
        if (task == currentTask) {
            currentTask = null
            if (task.isSuccessful) {
                // With a single item nothing is resorted or released here; the manager is still
                // notified.
                if (bidItems.size > 1) {
                    bidItems.sortWith(this)
                    manager.releaseUnit(bidItems[0])
                }
            }
            manager.notifyBiddingDone()
        } else log("Bidding request done Task mismatch")
    }

    @WorkerThread
    fun attachController(controller: MediationManager) {
        controllerRef = WeakReference(controller)
        // When busy, no new task starts; the manager only gets the price of the first ready unit
        // in the current order.
        if (isIdle) {
            logDebug("Begin request")
            val context = controller.weakContext.get()
                    ?: ServiceLocator.getContext()
            currentTask = BiddingTask(this, context)
        } else {
            findFirstBidUnit()?.let { controller.updatePrice(it.bidPrice, false) }
        }
        // Schedules whatever task is current, so an already running task is scheduled again. If
        // only the timer is active, currentTask is null and nothing is scheduled.
        currentTask?.let { Scheduler.schedule(it) }
    }

    override fun attachUnit(agent: BaseMediationAd) {
    }

    @WorkerThread
    override fun onUnitFailed(agent: BaseMediationAd) {
        log("Winner content failed to load: " + agent.lastError, agent.dataId, false)
        loadTimer.cancel()
        agent.setLoadListener(null)
        val manager = controller ?: return
        val unit = findUnitByAgent(agent)
        if (unit != null) {
            // In state 4 the unit becomes the agent's listener again and gets onTimeout. In any
            // other state it is given scheduleRetry(360000L, 3).
            if (agent.state == 4) {
                agent.setLoadListener(unit)
                unit.onTimeout()
            } else unit.scheduleRetry(360000L, 3)
        }
        bidItems.sortWith(this)
        unit?.let { manager.releaseUnit(it) }
        manager.updateAds()
    }

    @WorkerThread
    override fun onUnitLoaded(agent: BaseMediationAd) {
        log("Winner content loaded", agent.dataId, false)
        loadTimer.cancel()
        agent.setLoadListener(null)
        val manager = controller ?: return
        val unit = findUnitByAgent(agent)
        if (unit != null) {
            // Losers are told the winner's own bid price as the clearing price, with reason 102.
            notifyLosers(unit, unit.bidPrice, 102)
        }
        manager.updateUnits()
    }

    // Ready units with zero priority go first, then higher price first
    override fun compare(o1: BidAgent, o2: BidAgent): Int {
        // Example: A(priority 0, ready, 1.0), B(priority 0, ready, 2.0), C(priority 1, ready, 5.0)
        // sort as B, A, C. C is not counted as ready because its priority is non-zero.
        val ready1 = o1.priority == 0 && o1.isBidReady
        val ready2 = o2.priority == 0 && o2.isBidReady
        if (ready1 != ready2) return if (ready1) -1 else 1
        return o2.lastPrice.compareTo(o1.lastPrice)
    }

    /**
     * The result depends on the last sort, so it is the ready unit that ranks first at that
     * moment.
     */
    fun findFirstBidUnit(): BidAgent? = bidItems.find { it.isBidReady }

    fun findLoadedUnit(): BidAgent? {
        // When offline, a ready agent counts only if isLoadable() is true; otherwise it is skipped
        // and logged.
        val networkAvailable = Scheduler.isOnline
        return bidItems.find {
            if (it.isBidReady) {
                val agent = it.agent
                if (agent == null || !agent.isReady()) {
                    false
                } else if (networkAvailable || agent.isLoadable()) {
                    true
                } else {
                    agent.log("Ready but show are not allowed "
                            + "without network connection")
                    false
                }
            } else false
        }
    }

    fun findUnitByAgent(agent: BaseMediationAd): BidAgent? = bidItems.find { it.agent == agent }

    fun resetUnit(unit: BidAgent) {
        val agent = unit.agent
        // The existing agent is attached to this manager again before the bid is cleared and the
        // agent reference dropped.
        if (agent != null) unit.attachAgent(agent, this)
        unit.clearBid()
        unit.agent = null
    }

    fun releaseUnit(unit: BidAgent) {
        controller?.releaseUnit(unit)
    }

    override val context: Context?
        get() = controller?.weakContext?.get()


    @WorkerThread
    fun notifyClearingPrice(price: Double) {
        // With no winner, every bid-ready unit gets a loss notice with reason 103.
        notifyLosers(null, price, 103)
    }

    @WorkerThread
    private fun notifyLosers(winner: BidAgent?, clearingPrice: Double, reason: Int) {
        for (unit in bidItems) {
            // The try is per unit, so one failing notice does not stop the rest.
            try {
                if (unit != winner && unit.isBidReady) {
                    log("Send Loss notice, clearing price: " + clearingPrice, unit.dataId, true)
                    unit.notifyLoss(reason, clearingPrice)
                }
            } catch (ex: Throwable) {
                logFailure("Send Loss notice failed: $ex", unit.dataId)
            }
        }
    }

    @WorkerThread
    fun sendWinNotice(winner: BidAgent, clearingPrice: Double) {
        var price = clearingPrice
        // The clearing price becomes the highest other bid that is above the starting price and
        // strictly below the winner's bid. Example: winner 2.0, others 1.5 and 2.5, start 0 gives
        // 1.5.
        for (unit in bidItems) {
            if (unit != winner && price < unit.bidPrice && unit.bidPrice < winner.bidPrice) {
                price = unit.bidPrice
            }
        }
        // If nothing raised the price and it is still near zero, 80% of the winner's bid is used,
        // so a 2.0 bid gives 1.6.
        if (price < 0.0001) {
            price = winner.bidPrice * 0.8
        }
        log("Send Win notice, clearing price: " + price, winner.dataId, true)

        winner.notifyWin(price, object : BidListener {
            override fun onResponse(response: JSONObject) {
                log("Win notice complete", winner.dataId, true)
                // Content loading goes ahead whether the win notice succeeds or fails.
                loadContent(winner)
            }

            override fun onError(error: BidError) {
                logFailure("Win notice failed: "
                        + error.message + " Code: " + error.code, winner.dataId)
                error.json?.let { log("Content: $it", winner.dataId, false) }
                loadContent(winner)
            }
        })
    }

    @WorkerThread
    private fun loadContent(unit: BidAgent) {
        val manager = controller
        if (manager == null) {
            log("Load ad content called but manager detached")
            return
        }
        try {
            // Reuses the unit's agent if there is one, and sets this manager as its load listener
            // so onUnitLoaded or onUnitFailed receives the result.
            val agent = unit.agent ?: unit.createAgent()
            unit.attachAgent(agent, this)
            agent.setLoadListener(this)
            // An agent in state 2 is left alone. An already ready agent goes straight to
            // onUnitLoaded. Any other agent starts loadTimer with 5L, which isIdle also checks.
            if (agent.state == 2) {
                log("Ad content in loading state", unit.dataId, true)
            } else if (agent.isReady()) {
                log("Ad content already loaded", unit.dataId, true)
                onUnitLoaded(agent)
            } else {
                log("Begin load Ad content", unit.dataId, true)
                loadTimer.start(agent, 5L)
            }
        } catch (ex: Throwable) {
            logFailure("Load content failed: $ex", unit.dataId)
            loadTimer.cancel()
            // The failure path matches onUnitFailed: retry later, resort, release, then update the
            // ads.
            unit.scheduleRetry(360000L, 3)
            bidItems.sortWith(this)
            manager.releaseUnit(unit)
            manager.updateAds()
        }
    }
}
