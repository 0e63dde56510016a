// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// a loaded fullscreen ad.
// R() shows it once: it posts onOpened, then onReward (only when the ad's listener is the one
// registered with a.F) and then onClosed. It never expires.
package com.adcolony.sdk;

public class j {
    private final String zone;
    private final k listener;
    private boolean used;

    j(String zone, k listener) {
        this.zone = zone;
        this.listener = listener;
    }

    /** Zone id. */
    public String B() {
        return zone;
    }

    /** Expired: always false. */
    public boolean E() {
        return false;
    }

    /** Shows the ad; false when it was already shown or destroyed. */
    public boolean R() {
        if (used) return false;
        used = true;
        final j ad = this;
        a.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
            }
        });
        final m reward = a.rewardListener();
        if (reward != null && reward == (Object) listener) {
            a.post(new Runnable() {
                @Override
                public void run() {
                    reward.onReward(new l());
                }
            });
        }
        a.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(ad);
            }
        });
        return true;
    }

    /** Destroys the ad; it can no longer be shown. */
    public boolean u() {
        boolean wasUsed = used;
        used = true;
        return !wasUsed;
    }
}
