// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// an interstitial video loaded from a bid token. A load tells onLoadSuccess, onVideoLoadSuccess
// (or onVideoLoadFail); a show tells onAdShow, onAdClose(ids, RewardInfo(true)) (or onShowFail).
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.BidVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidInterstitialVideoHandler extends BidVideoHandler {
    private InterstitialVideoListener listener;

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoad(MBridgeIds ids, String error) {
        if (listener == null) return;
        if (error != null) {
            listener.onVideoLoadFail(ids, error);
        } else {
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }
    }

    @Override
    protected void onShow(MBridgeIds ids, String error) {
        if (listener == null) return;
        if (error != null) {
            listener.onShowFail(ids, error);
        } else {
            listener.onAdShow(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}
