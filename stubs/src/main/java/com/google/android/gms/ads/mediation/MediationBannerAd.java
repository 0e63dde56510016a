// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// a loaded banner ad.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
