// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Track selections. Only named by the project, so it carries nothing.
package com.google.android.exoplayer2.trackselection;

public final class k {
    public k() {
    }
}
