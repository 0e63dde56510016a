// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// the banner view, a plain FrameLayout.
// loadFromBid posts onLoadSuccessed, or onLoadFailed(MBridgeSDK.loadError) when that control is
// set. release() drops the listener, so later callbacks go nowhere.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.MBridgeSDK;
import java.util.UUID;

public class MBBannerView extends FrameLayout {
    private String placementId;
    private String unitId;
    private BannerAdListener listener;
    private String requestId;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        requestId = UUID.randomUUID().toString();
        final String error = MBridgeSDK.loadError;
        final MBridgeIds ids = new MBridgeIds(placementId, unitId, bidToken);
        postMain(new Runnable() {
            @Override
            public void run() {
                BannerAdListener target = listener;
                if (target == null) return;
                if (error != null) target.onLoadFailed(ids, error);
                else target.onLoadSuccessed(ids);
            }
        });
    }

    /** Id of the last load, null before loadFromBid. */
    public String getRequestId() {
        return requestId;
    }

    public void release() {
        listener = null;
        removeAllViews();
    }

    private static void postMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
