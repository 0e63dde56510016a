// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// Player interface: holds the nested types the project names. n2 implements it.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.k;

import java.util.List;

public interface a2 {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Available commands. Only named by the project. */
    final class b {
    }

    /** Event set passed to onEvents. Only named by the project. */
    final class d {
    }

    /** Position info passed to onPositionDiscontinuity. Only named by the project. */
    final class f {
    }

    /**
     * Player listener. Every callback is an empty default, as in ExoPlayer. It must not declare a
     * member type named Listener: ExoVideoPlayer resolves a bare Listener to VideoPlayer.Listener.
     */
    interface c {
        default void onAvailableCommandsChanged(a2.b commands) {
        }

        default void onEvents(a2 player, a2.d events) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        @Deprecated
        default void onLoadingChanged(boolean isLoading) {
        }

        default void onMediaItemTransition(@Nullable p1 mediaItem, int reason) {
        }

        default void onMediaMetadataChanged(q1 metadata) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackParametersChanged(z1 parameters) {
        }

        default void onPlaybackStateChanged(int state) {
        }

        default void onPlaybackSuppressionReasonChanged(int reason) {
        }

        default void onPlayerError(x1 error) {
        }

        default void onPlayerErrorChanged(@Nullable x1 error) {
        }

        /** The callback n2 sends on every state or playWhenReady change. */
        @Deprecated
        default void onPlayerStateChanged(boolean playWhenReady, int state) {
        }

        @Deprecated
        default void onPositionDiscontinuity(int reason) {
        }

        default void onPositionDiscontinuity(a2.f oldPosition, a2.f newPosition, int reason) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        @Deprecated
        default void onSeekProcessed() {
        }

        default void onShuffleModeEnabledChanged(boolean enabled) {
        }

        @Deprecated
        default void onStaticMetadataChanged(List<Metadata> metadataList) {
        }

        default void onTimelineChanged(p2 timeline, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, k selections) {
        }
    }
}
