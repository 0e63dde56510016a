// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the events of a loaded interstitial ad; nothing beyond MediationAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
}
