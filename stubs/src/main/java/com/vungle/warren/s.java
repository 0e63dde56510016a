// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// the load listener.
package com.vungle.warren;

import com.vungle.warren.error.a;

public interface s {
    void onAdLoad(String placementId);

    void onError(String placementId, a error);
}
