// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Timeline. Only named by the project, so it carries nothing.
package com.google.android.exoplayer2;

public final class p2 {
    public p2() {
    }
}
