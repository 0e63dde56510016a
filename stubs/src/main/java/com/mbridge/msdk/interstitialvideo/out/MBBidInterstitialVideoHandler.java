// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// loads and shows an interstitial
// video from a bid token. loadFromBid posts onLoadSuccess, onVideoLoadSuccess (or
// onVideoLoadFail(MBridgeSDK.loadError) when that control is set). showFromBid on a loaded ad
// posts onAdShow, onAdClose(ids, RewardInfo(true)); without a loaded ad it posts onShowFail.
// An ad shows once. The listener is read when a callback runs, so
// setInterstitialVideoListener(null) silences it.
package com.mbridge.msdk.interstitialvideo.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import java.util.UUID;

public class MBBidInterstitialVideoHandler {
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private String requestId;
    private MBridgeIds ids;
    private boolean ready;

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String bidToken) {
        requestId = UUID.randomUUID().toString();
        ready = false;
        final String error = MBridgeSDK.loadError;
        final MBridgeIds loadIds = new MBridgeIds(placementId, unitId, bidToken);
        ids = loadIds;
        postMain(new Runnable() {
            @Override
            public void run() {
                if (error == null) ready = true;
                InterstitialVideoListener target = listener;
                if (target == null) return;
                if (error != null) {
                    target.onVideoLoadFail(loadIds, error);
                } else {
                    target.onLoadSuccess(loadIds);
                    target.onVideoLoadSuccess(loadIds);
                }
            }
        });
    }

    /** Id of the last load, null before loadFromBid. */
    public String getRequestId() {
        return requestId;
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        final MBridgeIds showIds = ids;
        if (!ready) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onShowFail(showIds, "ad not ready");
                }
            });
            return;
        }
        ready = false;
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdShow(showIds);
            }
        });
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClose(showIds, new RewardInfo(true));
            }
        });
    }

    private static void postMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
