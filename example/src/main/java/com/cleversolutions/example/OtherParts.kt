/*
 * Holds two parts that ExampleRun calls after the activity. `runAdMobPart` builds an AdMob
 * mediation interstitial configuration carrying the manager id and loads an AEvent with it. On
 * success, its load callback returns a second callback that prints the show events. It then asks
 * the event to show. `runVideoPart` creates an ExoVideoPlayer, attaches a printing listener, and
 * starts playback. It hands the player back so the caller can destroy it.
 */
package com.cleversolutions.example

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.cleversolutions.AEvent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.my.target.ExoVideoPlayer
import com.my.target.VideoPlayer

/**
 * AdMob's part: loads the custom event with the manager's id as its parameter, then shows it.
 */
fun runAdMobPart(context: Context, managerId: String) {
    val event = AEvent()
    // The manager id travels under the "parameter" key. An id that CAS.buildManager never
    // registered is not found by CAS.getManager.
    val config = MediationInterstitialAdConfiguration(context, Bundle().apply { putString("parameter", managerId) })
    event.loadInterstitialAd(config, object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
        // The object returned here is the one that later receives the impression, click, open,
        // close and show-failure reports.
        override fun onSuccess(ad: MediationInterstitialAd): MediationInterstitialAdCallback {
            println("AdMob custom event loaded")
            return object : MediationInterstitialAdCallback {
                override fun reportAdImpression() = println("AdMob impression")
                override fun reportAdClicked() = println("AdMob clicked")
                override fun onAdOpened() = println("AdMob opened")
                override fun onAdClosed() = println("AdMob closed")
                override fun onAdFailedToShow(error: AdError) = println("AdMob show failed: $error")
            }
        }

        override fun onFailure(error: AdError) = println("AdMob custom event failed: $error")
    })
    // Called right after loadInterstitialAd returns, without waiting for onSuccess or onFailure.
    event.showAd(context)
}

/**
 * The myTarget SDK's part: plays a video through ExoVideoPlayer.
 */
fun runVideoPart(context: Context): ExoVideoPlayer {
    val player = ExoVideoPlayer.create(context)
    // The listener is set before playUri, so every playback event from preparing onward is
    // printed.
    player.setListener(object : VideoPlayer.Listener {
        override fun onPreparing() = println("Video preparing")
        override fun onPlay() = println("Video play")
        override fun onPause() = println("Video pause")
        override fun onResume() = println("Video resume")
        override fun onStop() = println("Video stop")
        override fun onProgress(position: Float, duration: Float) = println("Video progress $position / $duration")
        override fun onStalled() = println("Video stalled")
        override fun onVideoCompleted() = println("Video completed")
        override fun onVolumeChanged(volume: Float) = println("Video volume $volume")
        override fun onError(message: String) = println("Video error: $message")
    })
    player.playUri(Uri.parse("https://example.com/video.mp4"), context)
    // The player stays alive until the caller calls destroy; ExampleRun does this one simulated
    // second later.
    return player
}
