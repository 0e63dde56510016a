// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// SDK entry point, plus the control the stand-in ads read when they load.
package com.my.target.common;

import android.content.Context;

public final class MyTargetManager {
    /**
     * Test control: when non-null at the moment a load is called, that load answers
     * onNoAd(noAdReason, ad) instead of onLoad.
     */
    public static volatile String noAdReason;

    private static volatile boolean initialized;

    private MyTargetManager() {
    }

    public static void initSdk(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
