/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.MediaController, a native player's control panel
 * that no registry serves. A panel built in code that the VideoView lays over its parent: the file
 * name, a play/pause button that toggles the VideoView, a button for each other OnCmdListener
 * command (each tagged with the command's name), the lock and layout states, and a playlist.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Every button click goes through onClick, which switches on the button's tag. Nothing happens at
 * all, not even play/pause, until setOnCmdListener has given a listener. attach must come before
 * any click on play, because that case reads videoView. The layout button steps screenSize through
 * the four names in turn (1 Fit, 2 Stretch, 3 Zoom, 0 Original) before reporting the new mode.
 * show brings back the top panel, and the list if showVideoList last asked for it; showBottomPanel
 * hides both without changing that choice.
 */
public class MediaController extends LinearLayout implements View.OnClickListener {

    public interface OnCmdListener {
        void onInitial();

        void onPrevious();

        void onNext();

        void onLock();

        void onForward15();

        void onPrevious15();

        void onScreenLayout(int mode);

        void onLight();

        void onSound();

        void onClip();

        void onSubTitle();

        void onFloatWindow();

        void onShare();

        void onBack();

        void onPlayBtnClick(boolean willPlay);
    }

    private static final String[] LAYOUT_NAMES = {"Original", "Fit", "Stretch", "Zoom"};

    private OnCmdListener listener;
    private VideoView videoView;
    private final ListView videoList;
    private final LinearLayout topPanel;
    private final TextView fileName;
    private final Button playButton;
    private final Button lockButton;
    private final Button layoutButton;
    private boolean listShown = false;
    private int screenSize = 1;

    public MediaController(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);

        videoList = new ListView(context);
        videoList.setVisibility(GONE);
        addView(videoList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        topPanel = new LinearLayout(context);
        topPanel.addView(button("Back", "back"));
        fileName = new TextView(context);
        fileName.setTextColor(Color.WHITE);
        fileName.setSingleLine(true);
        topPanel.addView(fileName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topPanel.addView(button("Subtitle", "subtitle"));
        topPanel.addView(button("Shot", "clip"));
        topPanel.addView(button("Window", "float_window"));
        topPanel.addView(button("Share", "share"));
        addView(topPanel);

        LinearLayout bottomPanel = new LinearLayout(context);
        bottomPanel.addView(button("-15s", "previous15"));
        bottomPanel.addView(button("Prev", "previous"));
        playButton = button("Play", "play");
        bottomPanel.addView(playButton);
        bottomPanel.addView(button("Next", "next"));
        bottomPanel.addView(button("+15s", "forward15"));
        lockButton = button("Lock", "lock");
        bottomPanel.addView(lockButton);
        layoutButton = button(LAYOUT_NAMES[screenSize], "screen_layout");
        bottomPanel.addView(layoutButton);
        bottomPanel.addView(button("Light", "light"));
        bottomPanel.addView(button("Sound", "sound"));
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(bottomPanel);
        addView(scroller);
    }

    private Button button(String text, String command) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(command);
        button.setOnClickListener(this);
        return button;
    }

    /** Called by VideoView.setMediaController. */
    void attach(VideoView view) {
        videoView = view;
        show();
        if (listener != null) {
            listener.onInitial();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch ((String) v.getTag()) {
            case "play":
                boolean willPlay = !videoView.isPlaying();
                if (willPlay) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
                listener.onPlayBtnClick(willPlay);
                break;
            case "previous":
                listener.onPrevious();
                break;
            case "next":
                listener.onNext();
                break;
            case "previous15":
                listener.onPrevious15();
                break;
            case "forward15":
                listener.onForward15();
                break;
            case "lock":
                listener.onLock();
                break;
            case "screen_layout":
                setScreenSizeImage((screenSize + 1) % LAYOUT_NAMES.length);
                listener.onScreenLayout(screenSize);
                break;
            case "light":
                listener.onLight();
                break;
            case "sound":
                listener.onSound();
                break;
            case "clip":
                listener.onClip();
                break;
            case "subtitle":
                listener.onSubTitle();
                break;
            case "float_window":
                listener.onFloatWindow();
                break;
            case "share":
                listener.onShare();
                break;
            case "back":
                listener.onBack();
                break;
        }
    }

    public void setOnCmdListener(OnCmdListener listener) {
        this.listener = listener;
    }

    public void setFileName(String name) {
        fileName.setText(name);
    }

    void showPlayState(boolean playing) {
        playButton.setText(playing ? "Pause" : "Play");
    }

    public void setLockImage(boolean locked) {
        lockButton.setText(locked ? "Locked" : "Lock");
        lockButton.setSelected(locked);
    }

    /** mode is a VideoView layout: 0 original, 1 fit, 2 stretch, 3 zoom. */
    public void setScreenSizeImage(int mode) {
        screenSize = mode;
        layoutButton.setText(LAYOUT_NAMES[mode]);
    }

    public void showVideoList(boolean show) {
        listShown = show;
        videoList.setVisibility(show ? VISIBLE : GONE);
    }

    public void setListAdapter(ListAdapter adapter, int selected) {
        videoList.setAdapter(adapter);
        videoList.setSelection(selected);
    }

    public void show() {
        setVisibility(VISIBLE);
        topPanel.setVisibility(VISIBLE);
        videoList.setVisibility(listShown ? VISIBLE : GONE);
    }

    /** Shows the playing controls alone, as while a swipe seeks. */
    public void showBottomPanel() {
        setVisibility(VISIBLE);
        topPanel.setVisibility(GONE);
        videoList.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
