/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer, a native player that no registry serves: the
 * listener interfaces that widget.VideoView calls back, and the playback speed, set on the
 * platform's android.media.MediaPlayer that does the playing.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer player);
    }

    /** what is 701 when buffering starts and 702 when it ends, as the platform player sends them. */
    public interface OnInfoListener {
        boolean onInfo(MediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer player);
    }

    /** onTimedText gets the text of each subtitle as it comes due; onTimedTextUpdate, image subtitles. */
    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }
}
