package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.BaseMediationAd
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
) : BaseMediationAd(), InterstitialVideoListener {

    private var handler: MBBidInterstitialVideoHandler? = null

    override fun isLoadable(): Boolean = false

    /**
     * Also requires the handler. Once onDispose() clears it, this stays false whatever
     * super.isReady() returns.
     */
    override fun isReady(): Boolean = super.isReady() && handler != null

    override fun prepare() {
        val videoHandler = MBBidInterstitialVideoHandler(
            bidParams.mPlacementId, bidParams.mUnitId
        )
        videoHandler.setInterstitialVideoListener(this)
        // playVideoMute(1) is set only when settings.isMuted() is true. Otherwise the SDK's default is left
        // alone.
        if (settings.isMuted()) videoHandler.playVideoMute(1)
        handler = videoHandler
        videoHandler.loadFromBid(bidToken)
    }

    override val creativeId: String? get() = handler?.requestId

    override fun showContent() {
        val adHandler = handler
        // Shows only if a handler exists and the SDK reports isBidReady. Otherwise postShowFailure gets "Ad not
        // ready" and no show is tried.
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

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String) {
        val mapped = mapError(error)
        onAdFailedToLoad(mapped.message, mapped.code)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        notifyShown()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String) {
        postShowFailure(error)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) = notifyClick()

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        scheduleDispose()
    }

    /**
     * Ignored here. Only onVideoLoadSuccess reports the load through postOnLoaded().
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onAdCloseWithIVReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {}


    override fun onDispose() {
        super.onDispose()
        // The listener is detached before the reference is dropped, so later SDK callbacks no
        // longer reach this instance.
        handler?.setInterstitialVideoListener(null)
        handler = null
    }
}
