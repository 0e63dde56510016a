// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Rewarded ad. Loads answer on the main looper; c is non-null while a loaded ad waits to be
// shown.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.Logger;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetManager;

public class g {
    /** Listener. */
    public interface c {
        void onClick(g ad);

        void onDismiss(g ad);

        void onDisplay(g ad);

        void onLoad(g ad);

        void onNoAd(String reason, g ad);

        void onReward(f reward, g ad);
    }

    /** The loaded ad (a short description of where it came from), null until loaded. */
    public String c;
    /** The listener. */
    public c e;

    private final int slotId;
    private final Context context;
    private final CustomParams customParams = new CustomParams();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastBid;
    private boolean destroyed;

    public g(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /** Loads for the slot. */
    public void load() {
        request(null);
    }

    /** Loads the ad won by the given bid. */
    public void f(String bid) {
        lastBid = bid;
        request(bid);
    }

    /** The bid given to the last f(String), or null. */
    public String getLastBid() {
        return lastBid;
    }

    /**
     * Shows a loaded ad once: onDisplay, then onReward, then onDismiss, each in its own main-looper
     * post.
     */
    public void i(Context context) {
        if (destroyed || c == null) {
            Logger.log("Rewarded " + slotId + " is not loaded");
            return;
        }
        c = null;
        handler.post(() -> {
            if (!destroyed && e != null) {
                e.onDisplay(this);
            }
        });
        handler.post(() -> {
            if (!destroyed && e != null) {
                e.onReward(new f(), this);
            }
        });
        handler.post(() -> {
            if (!destroyed && e != null) {
                e.onDismiss(this);
            }
        });
    }

    /** Destroys the ad: no more callbacks. */
    public void a() {
        destroyed = true;
        c = null;
    }

    private void request(String bid) {
        final String noAdReason = MyTargetManager.noAdReason;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (noAdReason != null) {
                c = null;
                if (e != null) {
                    e.onNoAd(noAdReason, this);
                }
            } else {
                c = bid != null ? "slot " + slotId + " bid " + bid : "slot " + slotId;
                if (e != null) {
                    e.onLoad(this);
                }
            }
        });
    }
}
