// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// a banner custom event.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                         AdSize size, MediationAdRequest mediationAdRequest, Bundle extras);

    void onDestroy();

    void onPause();

    void onResume();
}
