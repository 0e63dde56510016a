// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// one configuration passed to Adapter.initialize; no members are used.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
