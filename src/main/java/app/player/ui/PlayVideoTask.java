package app.player.ui;

import com.talrotra.videoplayer.activity.VideoPlayerActivity;

import util.PlaybackLauncher;

class PlayVideoTask implements Runnable {
    final PlayAfterAdCallback callback;

    PlayVideoTask(PlayAfterAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // videos is read when the task runs, not at click time, so a setVideos call during the
        // delay changes which list position indexes. The playlist is set before launch.
        // A fragment left during the ad or the delay has no context: nothing is played.
        if (callback.clickListener.listFragment.getContext() == null) {
            return;
        }
        VideoPlayerActivity.playlist = callback.clickListener.listFragment.videos;
        PlaybackLauncher.playVideo(callback.clickListener.listFragment.getContext(), callback.clickListener.listFragment.videos.get(callback.position), callback.position);
    }
}
