// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the events an adapter reports for a loaded ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError error);
}
