/*
 * Whatever error code the ad step reports, schedules a PlayRunnable on the fragment's handler 400
 * ms later to play the tapped position.
 */
package app.player.ui;

import com.talrotra.videoplayer.activity.InterstitialAdManager;

class PlayCallback implements InterstitialAdManager.AdCallback {
    final ItemClickListener listener;
    final int position;

    PlayCallback(ItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onResult(int errorCode) {
        this.listener.fragment.handler.postDelayed(new PlayRunnable(this), 400);
    }
}
