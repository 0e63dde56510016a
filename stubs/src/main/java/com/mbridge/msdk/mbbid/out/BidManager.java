// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// runs one bid. bid() posts
// onSuccessed with a price of 1.5 (or floor + 0.5 when a floor of 1.5 or more is set), a bid
// token, a bid id and currency "USD"; or onFailed(bidError) when the control is set.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class BidManager {
    /** Test control: when non-null, every following bid() answers onFailed(bidError). null = bids win. */
    public static String bidError;

    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        final String error = bidError;
        final Double floor = params.floorPrice == null ? null : Double.valueOf(params.floorPrice);
        final String unitId = params.mUnitId;
        postMain(new Runnable() {
            @Override
            public void run() {
                BidListennning target = listener;
                if (target == null) return;
                if (error != null) {
                    target.onFailed(error);
                    return;
                }
                double price = floor != null && floor >= 1.5 ? floor + 0.5 : 1.5;
                String bidId = UUID.randomUUID().toString();
                target.onSuccessed(new BidResponsed(String.valueOf(price),
                        "bid-token-" + unitId + "-" + bidId, bidId, "USD"));
            }
        });
    }

    private static void postMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
