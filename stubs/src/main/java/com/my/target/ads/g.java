// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Rewarded ad: a show tells onDisplay, then onReward, then onDismiss.
package com.my.target.ads;

import android.content.Context;

public class g extends FullscreenAd {
    /** Listener. */
    public interface c {
        void onClick(g ad);

        void onDismiss(g ad);

        void onDisplay(g ad);

        void onLoad(g ad);

        void onNoAd(String reason, g ad);

        void onReward(f reward, g ad);
    }

    /** The listener. */
    public c e;

    public g(int slotId, Context context) {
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
            () -> { if (e != null) e.onReward(new f(), this); },
            () -> { if (e != null) e.onDismiss(this); }
        };
    }
}
