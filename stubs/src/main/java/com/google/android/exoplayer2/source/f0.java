// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Media source: holds the uri it plays and the media duration the player reports once the
// source is set (30 s unless given).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public class f0 {
    public static final long DEFAULT_DURATION_MS = 30000L;

    private final Uri uri;
    private final long durationMs;

    public f0(Uri uri) {
        this(uri, DEFAULT_DURATION_MS);
    }

    public f0(Uri uri, long durationMs) {
        this.uri = uri;
        this.durationMs = durationMs;
    }

    public Uri getUri() {
        return uri;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
