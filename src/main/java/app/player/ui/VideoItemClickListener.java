package app.player.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talrotra.videoplayer.activity.InterstitialAdManager;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final VideoListFragment2 listFragment;

    VideoItemClickListener(VideoListFragment2 videolistfragment2) {
        listFragment = videolistfragment2;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long l) {
        // The clicked position is captured now, but playback waits for the interstitial callback.
        InterstitialAdManager.showAd(listFragment.getActivity(), new PlayAfterAdCallback(this, position));
    }
}
