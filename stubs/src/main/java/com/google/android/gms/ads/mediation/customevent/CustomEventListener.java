// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the events a custom event reports.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventListener {
    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(AdError error);
}
