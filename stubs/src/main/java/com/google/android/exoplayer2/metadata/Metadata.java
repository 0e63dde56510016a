// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Static metadata entry. Only named by the project, so it carries nothing.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
    public Metadata() {
    }
}
