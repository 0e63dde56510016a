/*
 * Adapts the player held in the player field to the VideoPlayer interface. playUri builds a media
 * source and starts playback, and the other control methods pass their calls to the player. Player
 * callbacks come back through onPlayerStateChanged and onPlayerError, which update two shared
 * flags, ready and paused, and notify the listener. While playback is active, the scheduler
 * repeatedly runs a ProgressTracker, which polls the position and sends progress and stall events
 * to the same listener. Player failures are caught; some methods only log them, others also pass
 * the message to the listener's onError.
 */
package com.my.target;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.a2;
import com.google.android.exoplayer2.b2;
import com.google.android.exoplayer2.d1;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.n2;
import com.google.android.exoplayer2.p1;
import com.google.android.exoplayer2.p2;
import com.google.android.exoplayer2.q1;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.f0;
import com.google.android.exoplayer2.trackselection.k;
import com.google.android.exoplayer2.x1;
import com.google.android.exoplayer2.z1;

import java.util.List;

public class ExoVideoPlayer implements VideoPlayer, a2.c {
    @NonNull
    public final Scheduler handler = Scheduler.create(200);
    @NonNull
    public final n2 player;
    @NonNull
    public final ProgressTracker tracker;
    @Nullable
    public VideoPlayer.Listener listener;
    @Nullable
    public f0 mediaSource;
    @Nullable
    public Uri uri;
    /**
     * Set by the first state 3 callback with playWhenReady. Cleared by state 1 (only when it was
     * set), state 4, errors and destroy. play and playUri use it to decide whether to reuse the
     * current preparation.
     */
    public boolean ready;
    /**
     * Set when state 3 arrives without playWhenReady. Cleared on resume, in playUri, on
     * completion, on errors and in destroy.
     */
    public boolean paused;

    public ExoVideoPlayer(@NonNull Context context) {
        player = new n2.b(context).z();
        // With a threshold of 50, onStalled fires after 51 consecutive polls with an unchanged
        // position.
        tracker = new ProgressTracker(50, player);
        player.r0(this);
    }

    public static ExoVideoPlayer create(@NonNull Context context) {
        return new ExoVideoPlayer(context);
    }

    @Override
    public void attachView(@Nullable VideoView videoView) {
        try {
            // A null view detaches output by passing a null texture view. Failures reach the
            // listener through reportError.
            if (videoView != null) {
                videoView.setExoPlayer(player);
            } else {
                player.setVideoTextureView(null);
            }
        } catch (Throwable th) {
            reportError(th);
        }
    }

    @Override
    public void destroy() {
        // The fields are reset before the cleanup calls, so the flags and listener are cleared
        // even if a call throws. Because the listener is cleared first, no callback is sent during
        // teardown. Failures here are ignored.
        uri = null;
        ready = false;
        paused = false;
        listener = null;
        try {
            player.setVideoTextureView(null);
            player.J();
            player.F0();
            player.I0(this);
            handler.removeRunnable(tracker);
        } catch (Throwable th) {
        }
    }

    @Override
    @Nullable
    public Uri getUri() {
        return uri;
    }

    @Override
    public float getDurationSeconds() {
        try {
            // Divides milliseconds by 1000, so 15500 becomes 15.5 seconds. If the read fails, 0 is
            // returned.
            return ((float) player.getDuration()) / 1000.0f;
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
            return 0.0f;
        }
    }

    @Override
    public long getPosition() {
        try {
            return player.getCurrentPosition();
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
            return 0;
        }
    }

    @Override
    public boolean isMuted() {
        try {
            // Only an exact 0 counts as muted; the 0.2 set by setLowVolume does not.
            return player.B0() == 0.0f;
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
            return false;
        }
    }

    @Override
    public boolean isPaused() {
        // Requires ready, so a paused flag set before the first ready is not reported as paused.
        return ready && paused;
    }

    @Override
    public boolean isPlaying() {
        return ready && !paused;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void mute() {
        try {
            player.V0(0.0f);
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
        }
        // The listener is told the volume is 0 even when the player call failed.
        if (listener != null) {
            listener.onVolumeChanged(0.0f);
        }
    }

    @Override
    public void onAvailableCommandsChanged(a2.b commands) {
        // Callbacks this class does not act on pass themselves and their arguments to the matching
        // b2 method.
        b2.a(this, commands);
    }

    @Override
    public void onEvents(a2 eventSource, a2.d events) {
        b2.b(this, eventSource, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        b2.c(this, isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        b2.d(this, isPlaying);
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
        b2.e(this, isLoading);
    }

    public void onMaxSeekToPreviousPositionChanged(int position) {
        b2.f(this, position);
    }

    @Override
    public void onMediaItemTransition(@Nullable p1 mediaItem, int reason) {
        b2.g(this, mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(q1 metadata) {
        b2.h(this, metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        b2.i(this, playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(z1 parameters) {
        b2.j(this, parameters);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        b2.k(this, state);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        b2.l(this, reason);
    }

    public void onPlayerError(@Nullable d1 exception) {
        // Clearing both flags makes the next play() prepare again from mediaSource instead of only
        // resuming.
        paused = false;
        ready = false;
        if (listener != null) {
            listener.onError("ExoPlayer error: " + (exception != null ? exception.getMessage() : "Unknown video error"));
        }
    }

    @Override
    public void onPlayerError(x1 error) {
        // An error that is not a d1 arrives as null, so the listener gets "ExoPlayer error:
        // Unknown video error".
        onPlayerError(error instanceof d1 ? (d1) error : null);
    }

    @Override
    public void onPlayerErrorChanged(@Nullable x1 error) {
        b2.n(this, error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Only states 1 to 4 change anything, and any other state returns at once. Branches that
        // do not return end by removing the tracker from the scheduler.
        if (state != 1) {
            if (state != 2) {
                if (state == 3) {
                    // onPlay is sent on every such callback. The first one only sets ready; a
                    // later one after a pause sends onResume. The early return keeps the tracker
                    // scheduled.
                    if (playWhenReady) {
                        if (listener != null) {
                            listener.onPlay();
                        }
                        if (!this.ready) {
                            this.ready = true;
                        } else if (this.paused) {
                            this.paused = false;
                            if (listener != null) {
                                listener.onResume();
                            }
                        }
                        this.handler.addRunnable(this.tracker);
                        return;
                    } else if (!this.paused) {
                        this.paused = true;
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                } else if (state == 4) {
                    // Reports a final progress with position equal to duration, for example
                    // onProgress(30.0, 30.0) for a 30-second clip, then onVideoCompleted.
                    this.paused = false;
                    this.ready = false;
                    float durationSeconds = getDurationSeconds();
                    if (listener != null) {
                        listener.onProgress(durationSeconds, durationSeconds);
                    }
                    if (listener != null) {
                        listener.onVideoCompleted();
                    }
                } else {
                    return;
                }
            } else if (!playWhenReady || this.ready) {
                return;
            } else {
                this.handler.addRunnable(this.tracker);
                return;
            }
        } else if (this.ready) {
            this.ready = false;
            if (listener != null) {
                listener.onStop();
            }
        }
        this.handler.removeRunnable(this.tracker);
    }

    public void onPlaylistMetadataChanged(q1 metadata) {
        b2.p(this, metadata);
    }

    @Override
    @Deprecated
    public void onPositionDiscontinuity(int reason) {
        b2.q(this, reason);
    }

    @Override
    public void onPositionDiscontinuity(a2.f oldPosition, a2.f newPosition, int reason) {
        b2.r(this, oldPosition, newPosition, reason);
    }

    /**
     * Repeat and shuffle changes are ignored.
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    public void onSeekBackIncrementChanged(long increment) {
        b2.t(this, increment);
    }

    public void onSeekForwardIncrementChanged(long increment) {
        b2.u(this, increment);
    }

    @Override
    @Deprecated
    public void onSeekProcessed() {
        b2.v(this);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {
    }

    @Override
    @Deprecated
    public void onStaticMetadataChanged(List<Metadata> list) {
        b2.x(this, list);
    }

    @Override
    public void onTimelineChanged(p2 timeline, int reason) {
        b2.y(this, timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, k selections) {
        b2.z(this, trackGroupArray, selections);
    }

    @Override
    public void pause() {
        // Sets nothing itself; paused changes only when the state callback reports state 3 without
        // playWhenReady.
        if (this.ready && !this.paused) {
            try {
                this.player.setPlayWhenReady(false);
            } catch (Throwable th) {
                reportError(th);
            }
        }
    }

    @Override
    public void play() {
        try {
            // When ready, playback resumes. Otherwise the source kept by playUri is set and
            // prepared again, for example after stop or an error. With no source, nothing happens.
            if (this.ready) {
                this.player.setPlayWhenReady(true);
            } else if (this.mediaSource != null) {
                this.player.Q0(this.mediaSource, true);
                this.player.prepare();
            }
        } catch (Throwable th) {
            reportError(th);
        }
    }

    @Override
    public void playUri(@NonNull Uri uri, @NonNull Context context) {
        // The uri is stored and paused cleared before onPreparing. A new source is built and
        // prepared only while ready is false; when ready is set, only playWhenReady is set.
        this.uri = uri;
        Logger.log("Play video in ExoPlayer");
        this.paused = false;
        if (listener != null) {
            listener.onPreparing();
        }
        try {
            if (!this.ready) {
                this.mediaSource = MediaSourceFactory.create(uri, context);
                this.player.P0(this.mediaSource);
                this.player.prepare();
            }
            this.player.setPlayWhenReady(true);
        } catch (Throwable th) {
            // Uses the same message format as reportError.
            String message = "ExoPlayer error: " + th.getMessage();
            Logger.log(message);
            if (listener != null) {
                listener.onError(message);
            }
        }
    }

    @Override
    public void playWithView(@NonNull Uri uri, @NonNull VideoView videoView) {
        // The view is attached before playback starts, and its context is used to build the media
        // source.
        attachView(videoView);
        playUri(uri, videoView.getContext());
    }

    @Override
    public void restart() {
        try {
            // Seeks to 0 and requests playback; the state callbacks then update the flags and
            // listener.
            this.player.seekTo(0);
            this.player.setPlayWhenReady(true);
        } catch (Throwable th) {
            reportError(th);
        }
    }

    @Override
    public void seekTo(long time) {
        try {
            this.player.seekTo(time);
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
        }
    }

    @Override
    public void setListener(@Nullable VideoPlayer.Listener listener) {
        // Keeps the tracker's listener in step; passing null silences both.
        this.listener = listener;
        this.tracker.setListener(listener);
    }

    @Override
    public void setLowVolume() {
        try {
            // Unlike setVolume, this does not notify the listener.
            this.player.V0(0.2f);
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
        }
    }

    @Override
    public void setVolume(float volume) {
        try {
            this.player.V0(volume);
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
        }
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    @Override
    public void stop() {
        try {
            this.player.stop(true);
        } catch (Throwable th) {
            reportError(th);
        }
    }

    @Override
    public void toggleMute() {
        float volume;
        try {
            // Only an exact 1.0 becomes 0; any other value, such as 0.2 from setLowVolume, becomes
            // 1.0. If reading the volume fails, nothing changes and the listener is not called.
            volume = this.player.B0() == 1.0f ? 0.0f : 1.0f;
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
            return;
        }
        // Going through setVolume also reports the new value to the listener.
        setVolume(volume);
    }

    @Override
    public void unmute() {
        try {
            this.player.V0(1.0f);
        } catch (Throwable th) {
            Logger.log("ExoPlayer error: " + th.getMessage());
        }
        if (listener != null) {
            listener.onVolumeChanged(1.0f);
        }
    }

    /**
     * Shared by methods whose failures should reach the listener as well as the log.
     */
    public final void reportError(@NonNull Throwable th) {
        String message = "ExoPlayer error: " + th.getMessage();
        Logger.log(message);
        if (listener != null) {
            listener.onError(message);
        }
    }

    // Polls the playback position, reports progress and signals a stall after too many unchanged polls.
    public static class ProgressTracker implements Runnable {
        /**
         * Counts consecutive polls that saw the same position.
         */
        public int stallCount;
        @Nullable
        public Listener listener;
        /**
         * Starts at 0, so polls while the position is still 0 count toward a stall from the first
         * run.
         */
        public float lastPosition;
        @NonNull
        public final n2 player;
        public final int threshold;

        public ProgressTracker(int threshold, @NonNull n2 player) {
            this.threshold = threshold;
            this.player = player;
        }

        public void setListener(@Nullable Listener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            float position;
            float duration;
            try {
                // Both values are turned from milliseconds into seconds; for example, 2500 becomes
                // 2.5.
                position = ((float) this.player.getCurrentPosition()) / 1000.0f;
                duration = ((float) this.player.getDuration()) / 1000.0f;
            } catch (Throwable th) {
                String message = "ExoPlayer error: " + th.getMessage();
                Logger.log(message);
                if (listener != null) {
                    listener.onError(message);
                }
                return;
            }
            // Uses exact float equality. Progress is sent only when the position changed, and any
            // change resets the count.
            if (this.lastPosition == position) {
                this.stallCount++;
            } else {
                if (this.listener != null) {
                    this.listener.onProgress(position, duration);
                }
                this.lastPosition = position;
                if (this.stallCount > 0) {
                    this.stallCount = 0;
                }
            }
            // With threshold 50, the 51st unchanged poll pushes the count to 51, which fires
            // onStalled and resets the count to 0, so a longer stall fires again every 51 polls.
            if (this.stallCount > this.threshold) {
                if (this.listener != null) {
                    this.listener.onStalled();
                }
                this.stallCount = 0;
            }
        }
    }
}
