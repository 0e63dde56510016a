// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the request of a custom event load; no members are used.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
