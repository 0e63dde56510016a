// Stand-in for the outside myTarget SDK internals (com.my.target), not the real one.
package com.my.target;

import android.util.Log;

public final class Logger {
    private static final String TAG = "MyTarget";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
