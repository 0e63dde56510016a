// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// the reward listener registered with a.F.
package com.adcolony.sdk;

public interface m {
    void onReward(l reward);
}
