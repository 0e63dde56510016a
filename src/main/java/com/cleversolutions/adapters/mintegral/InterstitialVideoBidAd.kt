package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.i
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

/**
 * Interstitial video ad loaded from a bid token through MBBidInterstitialVideoHandler.
 */
internal class InterstitialVideoBidAd(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : i(), InterstitialVideoListener {

    private var handler: MBBidInterstitialVideoHandler? = null

    override fun N(): Boolean = false

    /**
     * Also requires the handler. Once y() clears it, this stays false whatever super.L() returns.
     */
    override fun L(): Boolean = super.L() && handler != null

    override fun c0() {
        val view = MBBidInterstitialVideoHandler(
            bidParams.mPlacementId, bidParams.mUnitId
        )
        view.setInterstitialVideoListener(this)
        // playVideoMute(1) is set only when A().r() is true. Otherwise the SDK's default is left
        // alone.
        if (A().r()) view.playVideoMute(1)
        handler = view
        view.loadFromBid(bidToken)
    }

    override fun g(): String? = handler?.requestId

    override fun n0() {
        val adHandler = handler
        // Shows only if a handler exists and the SDK reports isBidReady. Otherwise o0 gets "Ad not
        // ready" and no show is tried.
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

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String) {
        val mapped = mapError(error)
        X(mapped.b(), mapped.a())
    }

    override fun onAdShow(ids: MBridgeIds?) {
        Z()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String) {
        o0(error)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) = R()

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdClose(ids: MBridgeIds?, p1: RewardInfo?) {
        S()
    }

    /**
     * Ignored here. Only onVideoLoadSuccess reports the load through Y().
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onAdCloseWithIVReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {}


    override fun y() {
        super.y()
        val adHandler = handler
        // The listener is detached before the reference is dropped, so later SDK callbacks no
        // longer reach this instance.
        adHandler?.setInterstitialVideoListener(null)
        handler = null
    }
}
