// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the events of a loaded rewarded ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem reward);
}
