// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Interstitial ad: a show tells onDisplay, then onDismiss.
package com.my.target.ads;

import android.content.Context;

public class e extends FullscreenAd {
    /** Listener. */
    public interface c {
        void onClick(e ad);

        void onDismiss(e ad);

        void onDisplay(e ad);

        void onLoad(e ad);

        void onNoAd(String reason, e ad);

        void onVideoCompleted(e ad);
    }

    /** The listener. */
    public c e;

    public e(int slotId, Context context) {
        super(slotId, context);
    }

    @Override
    protected void onLoaded(String reason) {
        if (e == null) return;
        if (reason != null) e.onNoAd(reason, this);
        else e.onLoad(this);
    }

    @Override
    protected Runnable[] showEvents() {
        return new Runnable[] {
            () -> { if (e != null) e.onDisplay(this); },
            () -> { if (e != null) e.onDismiss(this); }
        };
    }
}
