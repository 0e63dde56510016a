// Stand-in for the outside ExoPlayer library (com.google.android.exoplayer2), not the real one.
// The player. It decodes nothing: it keeps the state a real player reports and tells its
// listeners about every change. Call it on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.source.f0;

import java.util.concurrent.CopyOnWriteArrayList;

public class n2 implements a2 {
    /** Duration while no source is set and none was forced with setDuration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Builder: {@code new n2.b(context).z()}. */
    public static final class b {
        private final Context context;

        public b(Context context) {
            this.context = context;
        }

        public n2 z() {
            return new n2(context);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<a2.c> listeners = new CopyOnWriteArrayList<>();
    private f0 source;
    private TextureView textureView;
    private float volume = 1.0f;
    private long position;
    private long forcedDuration = TIME_UNSET;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    // Bumped by anything that cancels a pending "ready" (stop, release, end, fail, new prepare).
    private int preparation;
    private boolean released;

    n2(Context context) {
        this.context = context;
    }

    // Listeners

    public void r0(a2.c listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void I0(a2.c listener) {
        listeners.remove(listener);
    }

    // Output and volume

    public void setVideoTextureView(TextureView view) {
        textureView = view;
    }

    public float B0() {
        return volume;
    }

    public void V0(float volume) {
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    // Source and playback

    /** Sets the source and resets the position to 0. */
    public void P0(f0 source) {
        Q0(source, true);
    }

    public void Q0(f0 source, boolean resetPosition) {
        if (released) {
            return;
        }
        this.source = source;
        if (resetPosition) {
            position = 0;
        }
    }

    /**
     * From idle or ended, with a source: buffering (2) at once, then ready (3) in a main-looper
     * post. Without a source, or while buffering or ready, it does nothing.
     */
    public void prepare() {
        if (released || source == null || (state != STATE_IDLE && state != STATE_ENDED)) {
            return;
        }
        final int token = ++preparation;
        setState(STATE_BUFFERING);
        mainHandler.post(() -> {
            if (token == preparation && state == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        report();
    }

    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        long duration = getDuration();
        if (duration >= 0) {
            target = Math.min(target, duration);
        }
        position = target;
    }

    /** Back to idle (1); the source stays, so prepare() can start again. */
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        preparation++;
        if (reset) {
            position = 0;
        }
        setState(STATE_IDLE);
    }

    /** stop() without reset. */
    public void J() {
        stop(false);
    }

    /** Release: drops listeners, source and view; later calls do nothing. Nothing is reported. */
    public void F0() {
        preparation++;
        released = true;
        listeners.clear();
        source = null;
        textureView = null;
        state = STATE_IDLE;
    }

    public long getDuration() {
        if (forcedDuration != TIME_UNSET) {
            return forcedDuration;
        }
        return source != null ? source.getDurationMs() : TIME_UNSET;
    }

    public long getCurrentPosition() {
        return position;
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    // Test hooks

    /** Forces the duration, whatever source is set now or later. */
    public void setDuration(long durationMs) {
        forcedDuration = durationMs;
    }

    /** Simulates playback moving to the given position. */
    public void setPosition(long positionMs) {
        position = positionMs;
    }

    /** Playback reached the end: position = duration, state 4, reported. */
    public void end() {
        if (released) {
            return;
        }
        preparation++;
        position = Math.max(0, getDuration());
        setState(STATE_ENDED);
    }

    /** A playback failure: each listener gets onPlayerError(x1), then the player goes idle (1). */
    public void fail(d1 error) {
        if (released) {
            return;
        }
        preparation++;
        for (a2.c listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            report();
        }
    }

    private void report() {
        for (a2.c listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
