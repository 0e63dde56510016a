package com.cleversolutions.ads.bidding

import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdUnitInfo
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BannerMediationAd
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.internal.bidding.BidRequestTask
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.bidding.BiddingUtils
import com.cleversolutions.internal.mediation.AdUnitListener
import com.cleversolutions.internal.mediation.BannerManager
import com.cleversolutions.internal.mediation.DebugFlags
import com.cleversolutions.internal.mediation.MediationUnit
import com.cleversolutions.basement.Scheduler
import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Represent Buy agent for bidding wrapper SDK.
 * Lifecycle managed be [BiddingManager]
 * Extend this class to implement custom bidding SDK.
 *
 * @param adType the type of format agent could handle.
 */
abstract class BidAgent(
    val adType: Int,
    val data: AdInfo,
    debugMode: Boolean
) : MediationUnit(), AdUnitInfo, AdUnitListener, BidListener {

    /**
     * Creative identifier, null by default.
     */
    override val creativeId: String?
        get() = null

    /**
     * Mediation agent created by this class.
     */
    var agent: BaseMediationAd? = null

    /**
     * The last request id for [bid].
     */
    var lastRequestId = ""

    /**
     * The current loaded Bid item.
     */
    var bid: Bid? = null

    /** Order of this agent in list of bidding agents */
    final override var sortOrder = 1

    /** The Bid current price or last seccess loaded.  */
    var lastPrice = 0.0
        /**
         * Set only in onLoaded and reset to 0 by scheduleRetry, so it holds the last loaded price
         * until the next retry.
         */
        private set
    /** Time when this Bid expires, or 0. */
    private var expireTime: Long = 0

    /**
     * A weak reference does not keep the manager alive. Calls through it are skipped once it is
     * cleared, except in attachToManager.
     */
    internal var manager: WeakReference<BiddingManager>? = null

    /**
     * Start new bid request.
     */
    @Throws(JSONException::class)
    open fun requestBid(request: BiddingRequest) {
        // flags is 1 only when debugMode is exactly true; null counts as off.
        loadBid(
            request.context,
            if (DebugFlags.debugMode == true) 1 else 0,
            request.adSettings,
            request.floor
        )
    }

    /**
     * You can implement this method to create new bid.
     * Call [parseBid] to create bid from the response.
     *
     * This method will be called on a background thread.
     */
    @WorkerThread
    open fun loadBid(
        context: Context,
        flags: Int,
        adSettings: AdSettings,
        floor: String
    ) {
        // The default implementation only forwards settings. Subclasses that request a bid call
        // parseBid on the response.
        onLoadSettings(context, flags, adSettings)
    }

    open val placementId: String
        get() = data.getName()

    open fun setDebugInfo(info: String) {}
    open fun onLoadSettings(context: Context, flags: Int, adSettings: AdSettings) {}
    open fun onDataUpdated(data: AdInfo) {}
    open fun isMediationSupported(mediation: String, data: AdInfo): Boolean = false

    @WorkerThread
    abstract fun createAgent(): BaseMediationAd

    internal fun attachAgent(agent: BaseMediationAd, manager: BiddingManager) {
        agent.setup(
            manager.getAdType(),
            manager,
            bidPrice,
            data
        )
        agent.priority = sortOrder
        val controller = manager.controller
        // Size is copied only when both the agent and the manager's controller are banner types.
        if (agent is BannerMediationAd && controller is BannerManager) {
            agent.setSize(controller.getAdSize())
            agent.selectBestSize()
        }
        this.agent = agent
    }

    protected fun attachToManager(agent: BaseMediationAd) {
        // Requires a live manager; throws NullPointerException if the reference is unset or
        // cleared.
        attachAgent(agent, manager?.get()!!)
    }

    /**
     * Check if Bidder response after load contain right data.
     *
     * @return true if a [bid] is present and the unit state is 0.
     */
    open val isBidReady: Boolean
        get() = bid != null && state == 0

    /**
     * Ad markup of the current [bid], if any.
     */
    open val adMarkup: String?
        get() = bid?.adMarkup

    /**
     * Check if bid expired by time.
     */
    protected val isExpired: Boolean
        get() = expireTime > 0 && expireTime < System.currentTimeMillis()

    @WorkerThread
    protected fun failWithMessage(message: String) {
        // Passes -1 as lastLoadTime, so for codes other than 2, 6 and 1004 the computed interval
        // is -1000 ms.
        reportBidError(BidError(0, message, null), -1L)
    }

    @WorkerThread
    fun reportBidError(error: BidError, lastLoadTime: Long) {
        // Four decimals in the default locale, e.g. 0.5 gives "Last: 0.5000".
        val debug = String.format("Last: %.4f", lastPrice)
        setDebugInfo("$debug Error: ${error.message}")
        manager?.get()?.onBidFailed(this, error)
        // Retry delay depends on the error code
        scheduleRetry(when (error.code) {
            2 -> 10000L
            6, 1004 -> 360000L
            else -> lastLoadTime * 1000L
        }, 3)
    }

    @WorkerThread
    protected fun sendRequest(url: String, responseListener: BidListener?) {
        // Sends an empty body. notifyLoss passes a null listener here.
        Scheduler.execute(BidRequestTask(url, "", null, null, responseListener))
    }

    @WorkerThread
    protected fun sendRequestWithBody(url: String, postBody: String) {
        // This agent is passed as the listener, so replies reach its onResponse or onError.
        Scheduler.execute(BidRequestTask(url, postBody, null, null, this))
    }

    /**
     * Callback to notify agent about Loss the bid.
     *
     * @param reason Standart bid loss reason code types
     *
     * This method will be called on a background thread.
     *
     * @see [BidError]
     */
    @WorkerThread
    open fun notifyLoss(reason: Int, priceToWin: Double) {
        bid?.buildLossUrl(reason, priceToWin)?.let { url ->
            sendRequest(url, null)
        }
        // The bid is cleared even when no loss url was built.
        clearBid()
    }

    /**
     * Callback to notify agent about Win the bid .
     *
     * @param wonPrice for fill Auction with price settings
     *
     * This method will be called on a background thread.
     */
    @WorkerThread
    open fun notifyWin(wonPrice: Double, listener: BidListener) {
        val bid = bid
        if (bid == null) {
            listener.onError(BidError("Bid is null"))
            return
        }
        // Without a win url the listener still gets a response
        val url = bid.buildNoticeUrl(wonPrice)
        if (url == null) {
            val json = JSONObject().put("notice", "Bid have no Win url")
            listener.onResponse(json)
            return
        }
        sendRequest(url, listener)
    }

    /**
     * Report about an error connection to the network.
     */
    @WorkerThread
    override fun onError(error: BidError) {
        reportBidError(error, -1L)
    }

    /**
     * Response callback handler.
     */
    @WorkerThread
    override fun onResponse(response: JSONObject) {
        // The response body is not read here, so bid stays as it was before the call.
        onLoaded()
    }

    protected fun startExpiration() {
        // The bid expires 300000 ms (5 min) after this call. isExpired stays false while
        // expireTime is 0, and clearBid does not reset it.
        expireTime = System.currentTimeMillis() + 300000
    }

    /**
     * Clear current bidder item.
     */
    open fun clearBid() {
        bid = null
        lastRequestId = ""
    }

    /**
     * Creates [bid] from the bidding response; an empty response clears it.
     */
    protected fun parseBid(response: JSONObject) {
        bid = if (response.length() > 0) {
            // An empty JSON object leaves bid null, so isBidReady is false and bidPrice is 0.0.
            BiddingUtils.toBid(response, lastRequestId)
        } else null
    }

    override val dataId: String
        get() = data.getName()

    override val bidPrice: Double
        get() = bid?.price ?: 0.0

    override val sourceName: String
        get() = data.identifier


    @WorkerThread
    override fun onLoaded() {
        super.onLoaded()
        // Without a bid this records a price of 0.0.
        val bidPrice = bidPrice
        lastPrice = bidPrice
        val debug = String.format("Last: %.4f", bidPrice)
        setDebugInfo(debug)
        manager?.get()?.onBidSuccess(this)
    }

    @WorkerThread
    override fun onTimeout() {
        super.onTimeout()
        // A timeout reaches the manager as error 408.
        manager?.get()?.onBidFailed(this, BidError(408, "Timeout", null))
    }

    /**
     * Resets the last price and the current bid before scheduling a retry.
     */
    @WorkerThread
    override fun scheduleRetry(interval: Long, retries: Int) {
        // Every retry starts with no bid and a zero lastPrice.
        lastPrice = 0.0
        clearBid()
        super.scheduleRetry(interval, retries)
    }

    override fun onUnitFailed(mediationAgent: BaseMediationAd) {
        mediationAgent.setLoadListener(null)
        if (agent == mediationAgent) {
            onError(
                BidError(
                    mediationAgent.errorCode,
                    mediationAgent.lastError ?: "No Fill",
                    null
                )
            )
        }
    }

    protected fun bindAgent(agent: BaseMediationAd) {
        // onUnitLoaded and onUnitFailed remove this listener again.
        agent.setLoadListener(this)
    }

    override fun onUnitLoaded(mediationAgent: BaseMediationAd) {
        mediationAgent.setLoadListener(null)
        if (agent == mediationAgent) {
            onLoaded()
        }
    }

    companion object BidAgentHelper {
        /**
         * Returns the network price for the given network.
         *
         * This method will be called on a background thread.
         * @param net Network
         * @return desired network price or 0.00
         */
        @WorkerThread
        fun getNetworkPrice(net: String, type: Int): Double {
            return BiddingUtils.getNetPrice(net, type)
        }

        /**
         * Standard bid error messages (No Bid Reason Codes).
         */
        fun getErrorMessage(reason: Int): String = when (reason) {
            1 -> "Technical Error"
            2 -> "Invalid Request"
            3 -> "Known Web Spider"
            4 -> "Suspected Non-Human Traffic"
            5 -> "Cloud, Data center, or Proxy IP"
            6 -> "Unsupported Device"
            7 -> "Blocked Publisher or Site"
            8 -> "Unmatched User"
            9 -> "Daily Reader Cap Met"
            10 -> "Daily Domain Cap Met"
            else -> "Unknown Error"
        }
    }
}
