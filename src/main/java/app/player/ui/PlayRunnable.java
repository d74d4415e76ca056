package app.player.ui;

import android.content.Context;

import util.PlaybackLauncher;

import com.talrotra.videoplayer.activity.VideoPlayerActivity;

class PlayRunnable implements Runnable {
    final PlayCallback callback;

    PlayRunnable(PlayCallback playCallback) {
        this.callback = playCallback;
    }

    @Override
    public void run() {
        PrivateVideoFragment fragment = this.callback.listener.fragment;
        VideoPlayerActivity.playlist = fragment.videos;
        Context context = fragment.getContext();
        PlaybackLauncher.playVideo(context, fragment.videos.get(this.callback.position), this.callback.position);
    }
}
