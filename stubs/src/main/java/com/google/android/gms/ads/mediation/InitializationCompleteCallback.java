// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// told when an adapter finished initializing.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
