// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK:
// the reward handed to MediationRewardedAdCallback.onUserEarnedReward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
