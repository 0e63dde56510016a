// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// banner load and banner view.
package com.vungle.warren;

public class g {
    private g() {
    }

    /** Loads a banner: posts listener.onAdLoad(placement), or onError(placement, a(Vungle.loadErrorCode)). */
    public static void h(String placementId, String markup, f config, s listener) {
        Vungle.load(placementId, markup, listener);
    }

    /**
     * Returns the view of a loaded banner (using the loaded ad up), or null when no banner is
     * loaded for (placement, markup) or Vungle.init has not succeeded (no Context).
     */
    public static i0 f(String placementId, String markup, f config, y listener) {
        if (Vungle.context() == null || !Vungle.take(placementId, markup)) return null;
        i0 view = new i0(Vungle.context());
        view.placementId = placementId;
        view.listener = listener;
        return view;
    }
}
