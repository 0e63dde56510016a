/*
 * Runs twice on its handler. The first run asks the bidders and, while any answer is still
 * outstanding, posts itself again after TIME_LIMIT_MS; the second run ends the round. Answers
 * arrive through onBidSuccess and onBidFailed. The waiting set, under its own lock, tracks which
 * bidders are outstanding, and the finished flag lets finish report only once.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.os.Handler
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.basement.CancellableTask

/**
 * One bidding round: asks every bidder whose retry delay has passed, waits for the answers or
 * the time limit, then reports to [BiddingManager.onTaskFinished].
 */
internal class BiddingTask(
    private val manager: BiddingManager,
    private val context: Context
) : CancellableTask {

    private var handler: Handler? = null
    private val waiting = HashSet<BidAgent>()
    private var started = false
    private var finished = false

    /** True when at least one bid is ready. */
    @Volatile
    var isSuccessful = false
        private set

    @WorkerThread
    override fun run() {
        if (started) {
            // Second run: the time limit has passed.
            finish()
            return
        }
        started = true
        val request = BiddingRequestImpl(context, manager)
        // Bidders that already hold a bid are not asked again, and their bids make the round
        // successful from the start.
        val units = manager.bidItems.filter { it.isRetryDue() && !it.isBidReady }
        isSuccessful = manager.bidItems.any { it.isBidReady }
        // Filled before any request goes out, so an answer that arrives during the loop still
        // finds its bidder.
        synchronized(waiting) { waiting.addAll(units) }
        for (unit in units) {
            try {
                unit.reset()
                unit.requestBid(request)
            } catch (e: Throwable) {
                // A bidder that throws is reported with a bid error built from the exception, and
                // the loop goes on to the next bidder.
                unit.reportBidError(BidError(0, e.toString(), null), -1L)
            }
        }
        // With no handler set, nothing is posted, so only the last answer ends the round.
        if (isPending()) handler?.postDelayed(this, TIME_LIMIT_MS) else finish()
    }

    fun onBidSuccess(unit: BidAgent) {
        isSuccessful = true
        remove(unit)
    }

    fun onBidFailed(unit: BidAgent) {
        remove(unit)
    }

    private fun isPending(): Boolean = synchronized(waiting) { waiting.isNotEmpty() }

    private fun remove(unit: BidAgent) {
        val last = synchronized(waiting) { waiting.remove(unit) && waiting.isEmpty() }
        if (last && started) finish()
    }

    private fun finish() {
        val late = synchronized(waiting) {
            // When the time limit and the last answer race, only the first call times out the
            // stragglers and reports.
            if (finished) return
            finished = true
            waiting.toList().also { waiting.clear() }
        }
        handler?.removeCallbacks(this)
        // Bidders that did not answer in time fail with a timeout.
        for (unit in late) unit.onTimeout()
        manager.onTaskFinished(this)
    }

    /**
     * Unlike finish, this neither times out the waiting bidders nor reports to the manager.
     */
    override fun cancel() {
        synchronized(waiting) {
            finished = true
            waiting.clear()
        }
        handler?.removeCallbacks(this)
    }

    override fun isActive(): Boolean = started && !finished

    override fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    companion object {
        const val TIME_LIMIT_MS = 5_000L
    }
}
