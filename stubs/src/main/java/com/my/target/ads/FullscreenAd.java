// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// The shared part of the interstitial (e) and rewarded (g) ads: loads answer on the main looper
// (onNoAd when MyTargetManager.noAdReason is set); c is non-null while a loaded ad waits to be
// shown, and a show posts each of the show events in its own main-looper post.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.Logger;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetManager;

public abstract class FullscreenAd {
    /** The loaded ad (a short description of where it came from), null until loaded. */
    public String c;

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastBid;
    private boolean destroyed;

    protected FullscreenAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    /** Tells the listener, if any, of a load, or of no ad when reason is not null. */
    protected abstract void onLoaded(String reason);

    /** The show events for the listener, in order. */
    protected abstract Runnable[] showEvents();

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

    /** Shows a loaded ad once. */
    public void i(Context context) {
        if (destroyed || c == null) {
            Logger.log("Ad " + slotId + " is not loaded");
            return;
        }
        c = null;
        for (final Runnable event : showEvents()) {
            handler.post(() -> {
                if (!destroyed) event.run();
            });
        }
    }

    /** Destroys the ad: no more callbacks. */
    public void a() {
        destroyed = true;
        c = null;
    }

    private void request(String bid) {
        final String noAdReason = MyTargetManager.noAdReason;
        handler.post(() -> {
            if (destroyed) return;
            c = noAdReason != null ? null : bid != null ? "slot " + slotId + " bid " + bid : "slot " + slotId;
            onLoaded(noAdReason);
        });
    }
}
