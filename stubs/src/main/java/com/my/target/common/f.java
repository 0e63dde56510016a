// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Buyer id sent in bid requests.
package com.my.target.common;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class f {
    private f() {
    }

    /** A stable id for this app: the same package name always gives the same UUID string. */
    public static String a(Context context) {
        String packageName = context != null ? context.getPackageName() : null;
        String seed = "mytarget-buyer:" + (packageName != null ? packageName : "");
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
