// Stand-in for the outside myTarget SDK internals (com.my.target), not the real one.
// Builds the player source for a video uri.
package com.my.target;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.f0;

public final class MediaSourceFactory {
    private MediaSourceFactory() {
    }

    public static f0 create(Uri uri, Context context) {
        return new f0(uri);
    }
}
