package app.player.ui;

import android.content.Context;

import util.PlaybackLauncher;

import com.talrotra.videoplayer.activity.VideoPlayerActivity;

class PlayRunnable implements Runnable {
    final PlayCallback callback;

    PlayRunnable(PlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        PrivateVideoFragment fragment = this.callback.listener.fragment;
        VideoPlayerActivity.playlist = fragment.videos;
        Context context = fragment.getContext();
        // A fragment left during the ad or the delay has no context: nothing is played.
        if (context == null) {
            return;
        }
        PlaybackLauncher.playVideo(context, fragment.videos.get(this.callback.position), this.callback.position);
    }
}
