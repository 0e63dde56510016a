// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the answer to a load: onSuccess hands over the ad and returns the callback for its events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError error);
}
