// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// the banner view, a plain FrameLayout.
// p() renders it once: it posts onAdStart(placement) then onAdViewed(placement) to the play
// listener given to g.f. l() destroys it; a destroyed view renders nothing.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

public class i0 extends FrameLayout {
    String placementId;
    y listener;
    private boolean rendered;
    private boolean destroyed;
    private boolean autoRefresh;
    private boolean adVisible;

    public i0(Context context) {
        super(context);
    }

    /** Sets auto refresh (the project passes true). */
    public void m(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setAdVisibility(boolean visible) {
        adVisible = visible;
    }

    /** Renders the banner. */
    public void p() {
        if (rendered || destroyed) return;
        rendered = true;
        final y target = listener;
        final String placement = placementId;
        if (target == null) return;
        Vungle.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) target.onAdStart(placement);
            }
        });
        Vungle.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) target.onAdViewed(placement);
            }
        });
    }

    /** Destroys the banner. */
    public void l() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
