// Stand-in for the outside myTarget SDK internals (com.my.target), not the real one.
// Video player contract implemented by the project's ExoVideoPlayer.
package com.my.target;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface VideoPlayer {
    void attachView(@Nullable VideoView videoView);

    void destroy();

    @Nullable
    Uri getUri();

    float getDurationSeconds();

    long getPosition();

    boolean isMuted();

    boolean isPaused();

    boolean isPlaying();

    boolean isReady();

    void mute();

    void pause();

    void play();

    void playUri(@NonNull Uri uri, @NonNull Context context);

    void playWithView(@NonNull Uri uri, @NonNull VideoView videoView);

    void restart();

    void seekTo(long timeMs);

    void setListener(@Nullable Listener listener);

    void setLowVolume();

    void setVolume(float volume);

    void stop();

    void toggleMute();

    void unmute();

    /** Playback events; progress and duration are in seconds. */
    interface Listener {
        void onVolumeChanged(float volume);

        void onError(String message);

        void onPlay();

        void onResume();

        void onPause();

        void onProgress(float position, float duration);

        void onVideoCompleted();

        void onStop();

        void onPreparing();

        void onStalled();
    }
}
