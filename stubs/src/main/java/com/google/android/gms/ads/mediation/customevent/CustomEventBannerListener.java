// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the events of a banner custom event.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);
}
