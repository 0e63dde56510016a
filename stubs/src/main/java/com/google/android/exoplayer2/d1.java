// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// The player's own error type. n2.fail(d1) reports it through a2.c.onPlayerError(x1).
package com.google.android.exoplayer2;

public class d1 extends x1 {
    public d1(String message) {
        super(message);
    }

    public d1(String message, Throwable cause) {
        super(message, cause);
    }
}
