// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Static bridges for the default methods of a2.c. Each one is the body of an ExoPlayer default
// listener callback, which is empty, so each does nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.k;

import java.util.List;

public final class b2 {
    private b2() {
    }

    public static void a(a2.c listener, a2.b commands) {
    }

    public static void b(a2.c listener, a2 player, a2.d events) {
    }

    public static void c(a2.c listener, boolean isLoading) {
    }

    public static void d(a2.c listener, boolean isPlaying) {
    }

    public static void e(a2.c listener, boolean isLoading) {
    }

    public static void f(a2.c listener, int position) {
    }

    public static void g(a2.c listener, p1 mediaItem, int reason) {
    }

    public static void h(a2.c listener, q1 metadata) {
    }

    public static void i(a2.c listener, boolean playWhenReady, int reason) {
    }

    public static void j(a2.c listener, z1 parameters) {
    }

    public static void k(a2.c listener, int state) {
    }

    public static void l(a2.c listener, int reason) {
    }

    public static void n(a2.c listener, x1 error) {
    }

    public static void p(a2.c listener, q1 metadata) {
    }

    public static void q(a2.c listener, int reason) {
    }

    public static void r(a2.c listener, a2.f oldPosition, a2.f newPosition, int reason) {
    }

    public static void t(a2.c listener, long increment) {
    }

    public static void u(a2.c listener, long increment) {
    }

    public static void v(a2.c listener) {
    }

    public static void x(a2.c listener, List<Metadata> metadataList) {
    }

    public static void y(a2.c listener, p2 timeline, int reason) {
    }

    public static void z(a2.c listener, TrackGroupArray trackGroups, k selections) {
    }
}
