// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// loads and shows a rewarded video from a bid token.
// loadFromBid posts onLoadSuccess, onVideoLoadSuccess (or onVideoLoadFail(MBridgeSDK.loadError)
// when that control is set). showFromBid on a loaded ad posts onAdShow, onVideoComplete,
// onAdClose(ids, RewardInfo(true)); without a loaded ad it posts onShowFail. An ad shows once.
// The listener is read when a callback runs, so setRewardVideoListener(null) silences it.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.MBridgeSDK;
import java.util.UUID;

public class MBBidRewardVideoHandler {
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private String requestId;
    private MBridgeIds ids;
    private boolean ready;

    public MBBidRewardVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
                RewardVideoListener target = listener;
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
                if (listener != null) listener.onVideoComplete(showIds);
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
