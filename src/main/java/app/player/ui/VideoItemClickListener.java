/*
 * Handles a tap on a video row by requesting an interstitial ad, passing a callback that keeps the
 * tapped position and starts that item's playback afterwards.
 */
package app.player.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talrotra.videoplayer.activity.InterstitialAdManager;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final VideoListFragment listFragment;

    VideoItemClickListener(VideoListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        InterstitialAdManager.showAd(listFragment.getActivity(), new PlayAfterAdCallback(this, position));
    }
}
