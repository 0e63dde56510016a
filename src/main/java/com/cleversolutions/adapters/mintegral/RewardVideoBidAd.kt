/*
 * Loads and shows a rewarded video from a bid token. prepare() builds the SDK handler, registers
 * this object as its listener and loads from the token, and the listener callbacks then report
 * load, show, click and reward back to the mediation base class. loadContent() only posts
 * prepare(), and isLoadable() is false. onAdClose schedules disposal, and onDispose() unhooks the
 * listener and drops the handler, after which isReady() is false and creativeId is null.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.BaseMediationAd
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class RewardVideoBidAd(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : BaseMediationAd(), RewardVideoListener {

    private var handler: MBBidRewardVideoHandler? = null

    override fun isLoadable(): Boolean = false

    /**
     * Stays false once onDispose() clears the handler, whatever super.isReady() returns.
     */
    override fun isReady(): Boolean = super.isReady() && handler != null

    override fun prepare() {
        val videoHandler = MBBidRewardVideoHandler(
            bidParams.mPlacementId, bidParams.mUnitId
        )
        videoHandler.setRewardVideoListener(this)
        if (settings.isMuted()) videoHandler.playVideoMute(1)
        // The handler is stored before loadFromBid, so callbacks during the load can already read
        // it through creativeId.
        handler = videoHandler
        videoHandler.loadFromBid(bidToken)
    }

    override val creativeId: String? get() = handler?.requestId

    override fun showContent() {
        val adHandler = handler
        // Shows only if a handler exists and isBidReady is true. Otherwise postShowFailure gets
        // "Ad not ready".
        if (adHandler != null && adHandler.isBidReady) {
            adHandler.showFromBid()
        } else {
            postShowFailure("Ad not ready")
        }
    }

    override fun loadContent() = postPrepare()

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        postOnLoaded()
    }

    /**
     * A null error reaches mapError and comes back as code 3 "No Fill".
     */
    override fun onVideoLoadFail(ids: MBridgeIds?, error: String?) {
        val mapped = mapError(error)
        onAdFailedToLoad(mapped.message, mapped.code)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        notifyShown()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String?) {
        // A null SDK error is reported as "Internal".
        postShowFailure(error ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) = notifyClick()

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo) {
        // notifyRewarded() runs only for a completed view, and always before scheduleDispose().
        if (reward.isCompleteView) notifyRewarded()
        scheduleDispose()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onDispose() {
        super.onDispose()
        handler?.setRewardVideoListener(null)
        handler = null
    }
}
