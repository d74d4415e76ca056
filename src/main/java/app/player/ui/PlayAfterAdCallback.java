package app.player.ui;

import com.talrotra.videoplayer.activity.InterstitialAdManager;

class PlayAfterAdCallback implements InterstitialAdManager.AdCallback {
    final int position;
    final VideoItemClickListener clickListener;

    PlayAfterAdCallback(VideoItemClickListener videolistfragment2itemclicklistener, int i) {
        clickListener = videolistfragment2itemclicklistener;
        position = i;
    }

    /**
     * The ad result i is not inspected. The task runs on the fragment's Handler, so it executes on
     * the thread that created the fragment.
     */
    @Override
    public void onResult(int i) {
        // start playback after a short delay
        clickListener.listFragment.handler.postDelayed(new PlayVideoTask(this), 400L);
    }
}
