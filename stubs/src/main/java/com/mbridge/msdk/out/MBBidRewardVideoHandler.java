// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// a rewarded video loaded from a bid token. A load tells onLoadSuccess, onVideoLoadSuccess (or
// onVideoLoadFail); a show tells onAdShow, onVideoComplete, onAdClose(ids, RewardInfo(true)) (or
// onShowFail).
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler extends BidVideoHandler {
    private RewardVideoListener listener;

    public MBBidRewardVideoHandler(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}
