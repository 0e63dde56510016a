// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// the static entry point. configure() sets the
// app up, loads always fill (unless the zone is noFillZone) and every callback is posted to the
// main looper, like the real SDK answers asynchronously.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a {
    /**
     * Test control: a load (a.B or a.D) for this zone id answers onRequestNotFilled with a zone
     * info whose p() is true (valid zone, no fill) instead of filling. null = every zone fills.
     */
    public static String noFillZone;

    private static Context context;
    private static String appId;
    private static m rewardListener;

    private a() {
    }

    /**
     * Sets the SDK up for appId. An empty or null appId fails (returns false) and leaves the SDK
     * not configured, so a later x() returns "" again.
     */
    public static boolean configure(Context context, String appId) {
        if (appId == null || appId.isEmpty()) {
            a.context = null;
            a.appId = null;
            return false;
        }
        a.context = context;
        a.appId = appId;
        return true;
    }

    /** SDK version, or "" while not configured. */
    public static String x() {
        return appId == null ? "" : "4.8.0";
    }

    /** Loads a banner for zone. Returns false (and calls nothing) while not configured. */
    public static boolean B(final String zone, final e listener, c size, b options) {
        final Context ctx = context;
        if (ctx == null) return false;
        post(new Runnable() {
            @Override
            public void run() {
                if (zone != null && zone.equals(noFillZone)) {
                    listener.onRequestNotFilled(new o(zone, 1, true, false));
                    return;
                }
                d view = new d(ctx);
                view.zoneId = zone;
                listener.onRequestFilled(view);
            }
        });
        return true;
    }

    /** Loads a fullscreen ad for zone. Returns false (and calls nothing) while not configured. */
    public static boolean D(final String zone, final k listener, b options) {
        if (context == null) return false;
        post(new Runnable() {
            @Override
            public void run() {
                if (zone != null && zone.equals(noFillZone)) {
                    listener.onRequestNotFilled(new o(zone, 0, true, false));
                    return;
                }
                listener.onRequestFilled(new j(zone, listener));
            }
        });
        return true;
    }

    /** Registers the reward listener; fullscreen ads loaded with this same object as listener reward it. */
    public static void F(m listener) {
        rewardListener = listener;
    }

    static m rewardListener() {
        return rewardListener;
    }

    /** Zone info: every zone is a valid fullscreen zone with the reward option on. */
    public static o y(String zone) {
        return new o(zone, 0, true, true);
    }

    /** Collects bid signals: onSuccess("signals-" + appId) when configured, onFailure() otherwise. */
    public static void p(final n callback) {
        final String id = appId;
        post(new Runnable() {
            @Override
            public void run() {
                if (id == null) callback.onFailure();
                else callback.onSuccess("signals-" + id);
            }
        });
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
