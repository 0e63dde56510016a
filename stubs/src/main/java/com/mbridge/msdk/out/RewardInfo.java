// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// the reward state passed to onAdClose.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
