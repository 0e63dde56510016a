// Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK:
// the answer of Vungle.init.
package com.vungle.warren;

import com.vungle.warren.error.a;

public interface InitCallback {
    void onSuccess();

    void onError(a error);
}
