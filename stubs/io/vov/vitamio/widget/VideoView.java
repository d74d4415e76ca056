/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView, a native renderer that no registry
 * serves. It hands the playing on to the platform's android.media.MediaPlayer: the source, start,
 * pause, seek, position and duration, buffering info (701/702), completion, and failures, which
 * go to the exit listener. It reads SubRip subtitles itself and hands on the text due at the
 * player's position. The layout modes size the view to the video.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.vov.vitamio.MediaPlayer;

/**
 * Each setVideoPath or setVideoURI releases the previous player, clears the subtitles and builds a
 * new platform player that prepares asynchronously. Until that player reports prepared, start and
 * seekTo are only remembered in playWhenPrepared and seekWhenPrepared, and getCurrentPosition
 * returns the pending seek. Once prepared, the seek is applied first, then the prepared listener
 * is called, then playing starts. A failure while opening or playing releases the player, so
 * resume opens the same source again. The subtitle ticker runs on the view's message queue from
 * setTimedTextShown(true) until it is turned off or the view leaves its window.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int VIDEO_LAYOUT_ORIGIN = 0;
    private static final int VIDEO_LAYOUT_SCALE = 1;
    private static final int VIDEO_LAYOUT_STRETCH = 2;
    private static final int VIDEO_LAYOUT_ZOOM = 3;
    private static final Pattern SUBRIP_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private android.media.MediaPlayer player;
    private MediaPlayer vitamioPlayer;
    private SurfaceHolder surfaceHolder;
    private String path;
    private Uri uri;
    private boolean prepared = false;
    private boolean playWhenPrepared = false;
    private long seekWhenPrepared = 0;
    private int layoutMode = VIDEO_LAYOUT_SCALE;
    private float aspectRatio = 0f;
    private final List<long[]> cueTimes = new ArrayList<>();
    private final List<String> cueTexts = new ArrayList<>();
    private String shownText = null;

    private MediaController controller;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnTimedTextListener onTimedTextListener;
    private View.OnClickListener onExitListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        open(path, null);
    }

    public void setVideoURI(Uri uri) {
        open(null, uri);
    }

    private void open(String newPath, Uri newUri) {
        release();
        cueTimes.clear();
        cueTexts.clear();
        setTimedTextShown(false);
        path = newPath;
        uri = newUri;
        player = new android.media.MediaPlayer();
        vitamioPlayer = new MediaPlayer(player);
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                setVideoLayout(layoutMode, aspectRatio);
                if (seekWhenPrepared > 0) {
                    mp.seekTo((int) seekWhenPrepared);
                }
                seekWhenPrepared = 0;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(vitamioPlayer);
                }
                if (playWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                playWhenPrepared = false;
                showPlayState();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(vitamioPlayer);
                }
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(vitamioPlayer, what, extra);
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                fail(new IllegalStateException("player error " + what + "/" + extra));
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                setVideoLayout(layoutMode, aspectRatio);
            }
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            if (newUri != null) {
                player.setDataSource(getContext(), newUri);
            } else {
                player.setDataSource(newPath);
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        Log.e("VideoView", "cannot play " + (uri != null ? uri : path), e);
        release();
        if (onExitListener != null) {
            onExitListener.onClick(this);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenPrepared = false;
        seekWhenPrepared = 0;
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
        showPlayState();
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        showPlayState();
    }

    /** Opens the source again when playing was stopped, as after stopPlayback or a failure. */
    public void resume() {
        if (player == null && (path != null || uri != null)) {
            open(path, uri);
        }
    }

    public void stopPlayback() {
        if (prepared) {
            player.stop();
        }
        release();
        showPlayState();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * mode 0 keeps the video's own size where it fits, 1 fits it inside the parent, 2 stretches it
     * over the parent and 3 fills the parent, cropping; ratio is the width/height to show, or the
     * video's own when it is 0.
     */
    public void setVideoLayout(int mode, float ratio) {
        layoutMode = mode;
        aspectRatio = ratio;
        View parent = (View) getParent();
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (parent == null || params == null) {
            return;
        }
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (mode == VIDEO_LAYOUT_STRETCH || width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            float videoRatio = ratio > 0 ? ratio : (float) videoWidth / videoHeight;
            float parentRatio = (float) width / height;
            if (mode == VIDEO_LAYOUT_ORIGIN && videoWidth <= width && videoHeight <= height) {
                params.width = (int) (videoHeight * videoRatio);
                params.height = videoHeight;
            } else if (mode == VIDEO_LAYOUT_ZOOM ? videoRatio < parentRatio : videoRatio > parentRatio) {
                params.width = width;
                params.height = (int) (width / videoRatio);
            } else {
                params.width = (int) (height * videoRatio);
                params.height = height;
            }
        }
        setLayoutParams(params);
    }

    /** Lays the controller over the bottom of this view's parent and tells it that it is attached. */
    public void setMediaController(MediaController controller) {
        this.controller = controller;
        ((ViewGroup) getParent()).addView(controller, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controller.attach(this);
    }

    private void showPlayState() {
        if (controller != null) {
            controller.showPlayState(isPlaying() || playWhenPrepared);
        }
    }

    /**
     * Reads a SubRip file (blocks of a number, a "00:00:01,000 --> 00:00:03,000" line and the text)
     * whose text is handed to the timed-text listener while the player's position is inside it.
     */
    public void addTimedTextSource(String subtitlePath) {
        cueTimes.clear();
        cueTexts.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(subtitlePath))) {
            StringBuilder text = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher time = SUBRIP_TIME.matcher(line);
                if (time.find()) {
                    cueTimes.add(new long[]{millis(time, 1), millis(time, 5)});
                    cueTexts.add("");
                    text = new StringBuilder();
                } else if (line.trim().isEmpty()) {
                    text = null;
                } else if (text != null) {
                    text.append(text.length() > 0 ? "\n" : "").append(line);
                    cueTexts.set(cueTexts.size() - 1, text.toString());
                }
            }
        } catch (IOException e) {
            Log.e("VideoView", "cannot read subtitle " + subtitlePath, e);
        }
    }

    private static long millis(Matcher time, int group) {
        return ((Long.parseLong(time.group(group)) * 60 + Long.parseLong(time.group(group + 1))) * 60
                + Long.parseLong(time.group(group + 2))) * 1000 + Long.parseLong(time.group(group + 3));
    }

    public void setTimedTextShown(boolean shown) {
        shownText = null;
        removeCallbacks(subtitleTicker);
        if (shown) {
            post(subtitleTicker);
        } else if (onTimedTextListener != null) {
            onTimedTextListener.onTimedText("");
        }
    }

    /** Every 200 ms, hands on the subtitle text at the current position when it changes. */
    private final Runnable subtitleTicker = new Runnable() {
        @Override
        public void run() {
            long position = getCurrentPosition();
            String text = "";
            for (int i = 0; i < cueTimes.size(); i++) {
                if (cueTimes.get(i)[0] <= position && position < cueTimes.get(i)[1]) {
                    text = cueTexts.get(i);
                }
            }
            // Only onTimedText is ever called here, so image subtitles, which Vitamio hands to
            // onTimedTextUpdate, never reach the listener.
            if (!text.equals(shownText) && onTimedTextListener != null) {
                onTimedTextListener.onTimedText(text);
            }
            shownText = text;
            postDelayed(this, 200);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(subtitleTicker);
        super.onDetachedFromWindow();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    /** Called when the source cannot be played. */
    public void setOnExitListener(View.OnClickListener listener) {
        onExitListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
