// Stand-in for the outside myTarget SDK internals (com.my.target), not the real one.
// The surface the video is drawn on. setExoPlayer keeps the player and gives it this view.
package com.my.target;

import android.content.Context;
import android.view.TextureView;

import com.google.android.exoplayer2.n2;

public class VideoView extends TextureView {
    private n2 player;

    public VideoView(Context context) {
        super(context);
    }

    public void setExoPlayer(n2 player) {
        this.player = player;
        if (player != null) {
            player.setVideoTextureView(this);
        }
    }

    public n2 getExoPlayer() {
        return player;
    }
}
