/*
 * Tests the ExoVideoPlayer wrapper by recording each VideoPlayer.Listener callback as a string in
 * ev. The tests move the wrapped player's position, end it or fail it directly. start attaches the
 * listener and begins playback, checking that preparing arrives at once and play only after the
 * main looper runs. It then clears ev, so each test sees only later events. poll advances the main
 * looper by 200 ms per step, and the tests count each step as one progress check.
 */
package com.my.target

import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.d1
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExoVideoPlayerTest {
    private val ev = mutableListOf<String>()
    private val player = ExoVideoPlayer.create(RuntimeEnvironment.getApplication())

    private val listener = object : VideoPlayer.Listener {
        override fun onVolumeChanged(volume: Float) { ev += "volume:$volume" }
        override fun onError(message: String) { ev += "error:$message" }
        override fun onPlay() { ev += "play" }
        override fun onResume() { ev += "resume" }
        override fun onPause() { ev += "pause" }
        override fun onProgress(position: Float, duration: Float) { ev += "progress:$position/$duration" }
        override fun onVideoCompleted() { ev += "completed" }
        override fun onStop() { ev += "stop" }
        override fun onPreparing() { ev += "preparing" }
        override fun onStalled() { ev += "stalled" }
    }

    /**
     * Example: poll(5) idles the main looper for 1 000 ms, five checks.
     */
    private fun poll(n: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200L * n))

    private fun start() {
        player.setListener(listener)
        player.playUri(Uri.parse("https://ads.test/v.mp4"), RuntimeEnvironment.getApplication())
        assertEquals(listOf("preparing"), ev)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("preparing", "play"), ev)
        ev.clear()
    }

    @Test // Progress polls, pause/resume and the volume calls.
    fun playPauseResumeAndVolume() {
        start()
        // A position of 1 500 ms is reported in seconds, as progress:1.5/30.0 against a 30 s
        // duration.
        player.player.setPosition(1500)
        poll(1)
        player.pause()
        player.player.setPosition(2000)
        // No progress is expected while paused, even though the position moved to 2 000.
        poll(5)
        player.play()
        poll(1)
        // Resuming reports both play and resume; the next poll then picks up the new position.
        assertEquals(listOf("progress:1.5/30.0", "pause", "play", "resume", "progress:2.0/30.0"), ev)
        ev.clear()
        // After setVolume(0.5), the first toggleMute is expected to report 1.0 and the second 0.0.
        player.mute(); player.unmute(); player.setVolume(0.5f); player.toggleMute(); player.toggleMute()
        assertEquals(listOf("volume:0.0", "volume:1.0", "volume:0.5", "volume:1.0", "volume:0.0"), ev)
    }

    @Test // The 51st unchanged poll reports a stall, the 50th does not.
    fun stallsAfter51UnchangedPolls() {
        start()
        player.player.setPosition(1000)
        poll(1)
        // The first poll reported 1.0; these 50 see the same position and report nothing.
        poll(50)
        assertEquals(listOf("progress:1.0/30.0"), ev)
        poll(1)
        assertEquals(listOf("progress:1.0/30.0", "stalled"), ev)
    }

    @Test // End reports duration/duration and completion; a player failure reaches onError.
    fun endedCompletesAndErrorIsReported() {
        start()
        // Ending reports full progress, 30.0/30.0, and then completed, with no poll needed.
        player.player.end()
        assertEquals(listOf("progress:30.0/30.0", "completed"), ev)
        ev.clear()
        player.player.fail(d1("boom"))
        assertEquals(listOf("error:ExoPlayer error: boom"), ev)
        // After a failure the player no longer counts as playing.
        assertFalse(player.isPlaying)
    }

    @Test // After destroy the tracker (which keeps its listener) is no longer polled.
    fun destroyStopsPolling() {
        start()
        player.player.setPosition(1000)
        poll(1)
        player.destroy()
        player.player.setPosition(2000)
        // Across 10 polls after destroy, the moved position is never reported.
        poll(10)
        assertEquals(listOf("progress:1.0/30.0"), ev)
    }
}
