// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the events of a loaded banner ad; nothing beyond MediationAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
