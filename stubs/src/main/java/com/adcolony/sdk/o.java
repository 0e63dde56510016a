// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// zone info: m() = zone id, n() = format type
// (1 banner, 0 fullscreen), p() = valid zone, o() = reward option on.
package com.adcolony.sdk;

public class o {
    private final String zoneId;
    private final int type;
    private final boolean valid;
    private final boolean rewarded;

    o(String zoneId, int type, boolean valid, boolean rewarded) {
        this.zoneId = zoneId;
        this.type = type;
        this.valid = valid;
        this.rewarded = rewarded;
    }

    public String m() {
        return zoneId;
    }

    public int n() {
        return type;
    }

    public boolean o() {
        return rewarded;
    }

    public boolean p() {
        return valid;
    }
}
