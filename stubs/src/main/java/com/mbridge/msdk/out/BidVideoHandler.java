// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// the shared part of the interstitial and rewarded video handlers. loadFromBid posts the load
// result (a failure when MBridgeSDK.loadError is set); showFromBid on a loaded ad posts the show
// events, else a show failure. An ad shows once. Events go to the listener set when they run.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.MBridgeSDK;
import java.util.UUID;

public abstract class BidVideoHandler {
    private final String placementId;
    private final String unitId;
    private String requestId;
    private MBridgeIds ids;
    private boolean ready;

    protected BidVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /** Tells the listener of a load success, or of the error when it is not null. */
    protected abstract void onLoad(MBridgeIds ids, String error);

    /** Tells the listener of the show events, or of the error when it is not null. */
    protected abstract void onShow(MBridgeIds ids, String error);

    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String bidToken) {
        requestId = UUID.randomUUID().toString();
        ready = false;
        final String error = MBridgeSDK.loadError;
        final MBridgeIds loadIds = new MBridgeIds(placementId, unitId, bidToken);
        ids = loadIds;
        post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                onLoad(loadIds, error);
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
        final String error = ready ? null : "ad not ready";
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                onShow(showIds, error);
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
