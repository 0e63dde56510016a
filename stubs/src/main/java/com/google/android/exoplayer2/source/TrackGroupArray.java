// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Track groups. Only named by the project, so it carries nothing.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public TrackGroupArray() {
    }
}
