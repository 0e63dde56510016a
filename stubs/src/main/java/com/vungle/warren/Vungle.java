// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// init, fullscreen load and play.
// Every callback is posted to the main looper, like the real SDK answers asynchronously.
// Loaded ads are kept per (placement, markup); a play or a banner view uses the ad up.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.vungle.warren.error.a;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    /** Test control: when != 0, init answers onError(new a(initErrorCode)). 0 = init succeeds. */
    public static int initErrorCode;
    /**
     * Test control: when != 0, every following load (Vungle.loadAd, g.h) answers
     * onError(placement, new a(loadErrorCode)). 0 = every load fills.
     */
    public static int loadErrorCode;

    private static Context context;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    /**
     * Answers onSuccess and keeps the context (used for banner views), or onError(new a(code))
     * when initErrorCode != 0 or appId is empty (code 6 then, unless initErrorCode is set).
     */
    public static void init(final String appId, final Context context, final InitCallback callback) {
        final int code = initErrorCode != 0 ? initErrorCode : (appId == null || appId.isEmpty() ? 6 : 0);
        if (code == 0) Vungle.context = context;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (code != 0) callback.onError(new a(code));
                else callback.onSuccess();
            }
        });
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return loaded.contains(key(placementId, markup));
    }

    /** Posts listener.onAdLoad(placement), or onError(placement, a(loadErrorCode)). */
    public static void loadAd(String placementId, String markup, AdConfig config, s listener) {
        load(placementId, markup, listener);
    }

    /**
     * Plays a loaded ad: posts onAdStart, onAdViewed, onAdRewarded, onAdEnd(placement). Without a
     * loaded ad it posts onError(placement, a(1)).
     */
    public static void playAd(final String placementId, String markup, AdConfig config, final y listener) {
        if (!take(placementId, markup)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(placementId, new a(1));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdStart(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdViewed(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdRewarded(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdEnd(placementId);
            }
        });
    }

    static void load(final String placementId, String markup, final s listener) {
        final int code = loadErrorCode;
        final String adKey = key(placementId, markup);
        post(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    listener.onError(placementId, new a(code));
                    return;
                }
                loaded.add(adKey);
                listener.onAdLoad(placementId);
            }
        });
    }

    /** Uses up a loaded ad; false when none was loaded. */
    static boolean take(String placementId, String markup) {
        return loaded.remove(key(placementId, markup));
    }

    static Context context() {
        return context;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static String key(String placementId, String markup) {
        return placementId + "|" + (markup == null ? "" : markup);
    }
}
