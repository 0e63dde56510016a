package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.i
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

/**
 * Rewarded video ad loaded from a bid token through MBBidRewardVideoHandler.
 */
internal class RewardVideoBidAd(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : i(), RewardVideoListener {

    private var handler: MBBidRewardVideoHandler? = null

    override fun N(): Boolean = false

    override fun L(): Boolean = super.L() && handler != null

    override fun c0() {
        val view = MBBidRewardVideoHandler(
            bidParams.mPlacementId, bidParams.mUnitId
        )
        view.setRewardVideoListener(this)
        if (A().r()) view.playVideoMute(1)
        handler = view
        view.loadFromBid(bidToken)
    }

    override fun g(): String? = handler?.requestId

    override fun n0() {
        val adHandler = handler
        // Shows only if a handler exists and isBidReady is true. Otherwise o0 gets "Ad not ready".
        if (adHandler != null && adHandler.isBidReady) {
            adHandler.showFromBid()
        } else {
            o0("Ad not ready")
        }
    }

    override fun d0() = e0()

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        Y()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String?) {
        val mapped = mapError(error)
        X(mapped.b(), mapped.a())
    }

    override fun onAdShow(ids: MBridgeIds?) {
        Z()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String?) {
        // The SDK may pass a null error. "Internal" is used in its place.
        o0(error ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) = R()

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo) {
        // T() runs only for a completed view, and always before S().
        if (reward.isCompleteView) T()
        S()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun y() {
        super.y()
        val adHandler = handler
        // The listener is detached before the handler is dropped, so late callbacks are not
        // delivered here.
        adHandler?.setRewardVideoListener(null)
        handler = null
    }
}
