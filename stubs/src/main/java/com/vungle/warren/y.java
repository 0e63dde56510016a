// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// the play listener.
package com.vungle.warren;

import com.vungle.warren.error.a;

public interface y {
    void creativeId(String creativeId);

    void onAdStart(String placementId);

    void onAdViewed(String placementId);

    void onAdClick(String placementId);

    void onAdLeftApplication(String placementId);

    void onAdRewarded(String placementId);

    void onAdEnd(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, a error);
}
