// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Playback error type passed to a2.c.onPlayerError(x1).
package com.google.android.exoplayer2;

public class x1 extends Exception {
    public x1(String message) {
        super(message);
    }

    public x1(String message, Throwable cause) {
        super(message, cause);
    }
}
