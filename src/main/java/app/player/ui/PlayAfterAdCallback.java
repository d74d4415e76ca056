package app.player.ui;

import com.talrotra.videoplayer.activity.InterstitialAdManager;

class PlayAfterAdCallback implements InterstitialAdManager.AdCallback {
    final int position;
    final VideoItemClickListener clickListener;

    PlayAfterAdCallback(VideoItemClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    /**
     * The ad result code is not inspected. The task runs on the fragment's Handler, so it executes on
     * the thread that created the fragment.
     */
    @Override
    public void onResult(int code) {
        // start playback after a short delay
        clickListener.listFragment.handler.postDelayed(new PlayVideoTask(this), 400L);
    }
}
