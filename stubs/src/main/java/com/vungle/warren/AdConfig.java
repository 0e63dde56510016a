// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// play options and banner sizes.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER,
        BANNER_SHORT,
        BANNER_LEADERBOARD,
        VUNGLE_MREC
    }

    private boolean muted;

    public AdConfig() {
    }

    /** Sets the sound muted. */
    public void d(boolean muted) {
        this.muted = muted;
    }
}
