// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the configuration of a rewarded load, only a data holder.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
