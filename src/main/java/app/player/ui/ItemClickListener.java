/*
 * Routes a tap on the private video list through the interstitial ad helper, handing the tapped
 * position to a PlayCallback that starts playback afterwards.
 */
package app.player.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talrotra.videoplayer.activity.InterstitialAdManager;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final PrivateVideoFragment fragment;

    ItemClickListener(PrivateVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        InterstitialAdManager.showAd(this.fragment.getActivity(), new PlayCallback(this, position));
    }
}
