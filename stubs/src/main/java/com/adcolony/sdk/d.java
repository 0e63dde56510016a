// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// the banner view handed to
// e.onRequestFilled. A plain FrameLayout that knows its zone; h() destroys it.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class d extends FrameLayout {
    String zoneId;
    private boolean destroyed;

    public d(Context context) {
        super(context);
    }

    public String getZoneId() {
        return zoneId;
    }

    /** Destroys the banner. */
    public boolean h() {
        if (destroyed) return false;
        destroyed = true;
        removeAllViews();
        return true;
    }
}
