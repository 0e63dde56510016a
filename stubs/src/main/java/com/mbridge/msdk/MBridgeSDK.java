// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// SDK init plus the load error control.
// Every callback is posted to the main looper, like the real SDK answers asynchronously.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBridgeSDK {
    /**
     * Test control: when non-null, every following load (MBBidInterstitialVideoHandler,
     * MBBidRewardVideoHandler: onVideoLoadFail; MBBannerView: onLoadFailed) answers this error
     * message instead of filling. null = every load fills.
     */
    public static String loadError;

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(String error);
    }

    private MBridgeSDK() {
    }

    /** Answers onInitSuccess, or onInitFail when appId is empty. */
    public static void init(Context context, final String appId, String appKey, final InitListener listener) {
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (appId == null || appId.isEmpty()) listener.onInitFail("init error: appId is empty");
                else listener.onInitSuccess();
            }
        });
    }

    private static void postMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
