/*
 * Guards a list of videos flagged private in the database behind a drawn pattern. onCreateView
 * reads the stored pattern hash and shows either the set-password prompt or the unlock prompt.
 * Each completed pattern goes to onPatternComplete, which compares its hash with savedPassword. A
 * first draw with no hash becomes the candidate, and a matching draw saves it, fades out the lock
 * and loads the list. A wrong draw flags the pattern and clears it after two seconds. List taps go
 * through ItemClickListener, which uses handler to play after the ad.
 */
package app.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.list.PrivateVideoAdapter;
import util.PreferenceUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.widget.PatternEncoder;
import com.talrotra.videoplayer.widget.PatternView;

import java.util.ArrayList;
import java.util.List;

public class PrivateVideoFragment extends Fragment implements PatternView.PatternListener {
    View emptyView;
    protected TextView subtitleView;
    protected TextView titleView;
    List<VideoItem> videos = new ArrayList<>();
    ListView videoList;
    PrivateVideoAdapter videoAdapter;
    View lockedContent;
    protected PatternView patternView;
    /**
     * Holds either the stored hash or, during setup, the hash of the first draw waiting for
     * confirmation. Null or empty means the next draw starts setup.
     */
    private String savedPassword;
    protected TextView resetView;
    /**
     * Set by unlock(). While true, the next matching draw restarts password setup instead of
     * opening the list.
     */
    private boolean unlocked = false;
    /**
     * Clears the drawn pattern. It is posted by scheduleHide and cancelled when a new draw starts
     * or a pattern is marked correct.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            PrivateVideoFragment.this.patternView.clearPattern();
        }
    };

    /**
     * Used by PlayCallback to delay playback. It is bound to the looper of the thread that creates
     * the fragment.
     */
    Handler handler = new Handler() {
    };

    /**
     * Must run after bindViews, since it writes to videoList and emptyView. The adapter's message
     * 0 refreshes the library in MainActivity and shows the empty view once no videos remain.
     */
    private void loadVideos() {
        queryPrivateVideos();
        this.videoAdapter = new PrivateVideoAdapter(getActivity(), this.videos, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    ((MainActivity) PrivateVideoFragment.this.getActivity()).refreshLibrary();
                    if (PrivateVideoFragment.this.videos.size() == 0) {
                        PrivateVideoFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.videoList.setAdapter(this.videoAdapter);
        this.videoList.setOnItemClickListener(new ItemClickListener(this));
        if (this.videos.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.videoList.setVisibility(View.VISIBLE);
        }
        ((MainActivity) getActivity()).updateMenuVisibility(3, true);
    }

    private void showLockedState() {
        this.titleView.setText(R.string.private_folder_unlock_prompt);
        this.subtitleView.setText(R.string.private_folder_prompt);
        this.lockedContent.setVisibility(View.VISIBLE);
        this.resetView.setVisibility(View.INVISIBLE);
        this.patternView.clearPattern();
    }

    private void showUnlockPrompt() {
        this.titleView.setText(R.string.private_folder_locked);
        this.subtitleView.setText(R.string.private_folder_prompt);
        this.lockedContent.setVisibility(View.VISIBLE);
    }

    private void showSetPasswordPrompt() {
        // Clearing savedPassword makes the next draw the first of a new setup.
        this.savedPassword = null;
        this.patternView.clearPattern();
        this.resetView.setVisibility(View.INVISIBLE);
        this.titleView.setText(R.string.private_folder_set_password);
        this.subtitleView.setText(R.string.private_folder_set_password_prompt);
    }

    private void queryPrivateVideos() {
        DbUtils db = DbUtils.create(getActivity());
        try {
            // videos is replaced by the rows with isPrivate true, ordered by title. On any failure
            // it becomes an empty list, so loadVideos shows the empty view.
            this.videos.clear();
            this.videos = db.findAll(Selector.from(VideoItem.class).where("isPrivate", "=", Boolean.valueOf(true)).orderBy("title"));
        } catch (Exception e) {
            e.printStackTrace();
            this.videos = new ArrayList<>();
        }
    }

    private void bindViews(View v) {
        this.lockedContent = v.findViewById(R.id.locked_content_view);
        this.titleView = (TextView) v.findViewById(R.id.full_title_view);
        this.subtitleView = (TextView) v.findViewById(R.id.promt_view);
        this.patternView = (PatternView) v.findViewById(R.id.pattern_view);
        this.resetView = (TextView) v.findViewById(R.id.reset_password_view);
        this.videoList = (ListView) v.findViewById(R.id.video_list);
        this.emptyView = v.findViewById(R.id.empty_view);
        // This fragment receives the pattern start, progress, correct and complete events.
        this.patternView.setOnPatternListener(this);
        this.patternView.setCorrectMode(1);
        v.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        this.resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts setup and drops any pending candidate.
                PrivateVideoFragment.this.showSetPasswordPrompt();
            }
        });
    }

    @Override
    public void onPatternStart() {
        // A new draw cancels a pending clear, so the pattern is not wiped while it is being drawn.
        cancelHide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPatternComplete(List<PatternView.Cell> viewCells) {
        // With no saved hash, this draw becomes the candidate, the user is asked to draw it again,
        // and the reset link appears so setup can start over.
        if (this.savedPassword == null || this.savedPassword.equals("")) {
            this.savedPassword = PatternEncoder.toHashString(viewCells);
            this.patternView.clearPattern();
            this.subtitleView.setText(R.string.private_folder_prompt_confirm);
            this.resetView.setVisibility(View.VISIBLE);
        } else if (this.savedPassword.equals(PatternEncoder.toHashString(viewCells))) {
            // When not unlocked, a matching draw stores the hash in preferences and fades out the
            // lock view, hiding it when the animation ends. The list loads at once rather than
            // after the fade.
            if (!this.unlocked) {
                this.subtitleView.setText(R.string.private_folder_prompt_success);
                PreferenceUtil.saveString(getContext(), "zgz_hide_video_password", this.savedPassword);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                anim.setFillAfter(false);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PrivateVideoFragment.this.lockedContent.setVisibility(View.GONE);
                    }
                });
                this.lockedContent.startAnimation(anim);
                loadVideos();
                return;
            }
            // After unlock(), a matching draw clears the flag and starts setup of a new pattern.
            this.unlocked = false;
            showSetPasswordPrompt();
        } else {
            // A mismatch keeps savedPassword, so the draw can be retried. During setup this keeps
            // the candidate, and the wrong pattern is cleared after two seconds.
            this.subtitleView.setText(R.string.private_folder_wrong_password);
            this.patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            scheduleHide();
        }
    }

    @Override
    public void onPatternProgress(List<PatternView.Cell> viewCells) {
    }

    @Override
    public void onPatternCorrect() {
        cancelHide();
        this.patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_video, null);
        bindViews(view);
        // An empty stored value means no pattern has been set yet.
        this.savedPassword = PreferenceUtil.getString(getContext(), "zgz_hide_video_password", "");
        if (this.savedPassword.equals("")) {
            showSetPasswordPrompt();
        } else {
            showUnlockPrompt();
        }
        return view;
    }

    /**
     * Shows the unlock prompt with a cleared pattern. Because of the flag, the next matching draw
     * begins a change of pattern.
     */
    public void unlock() {
        this.unlocked = true;
        showLockedState();
    }

    /**
     * Cancelling first keeps at most one clear pending, so the clear runs 2000 ms after the latest
     * wrong draw.
     */
    protected void scheduleHide() {
        cancelHide();
        this.patternView.postDelayed(this.hideRunnable, 2000);
    }

    protected void cancelHide() {
        this.patternView.removeCallbacks(this.hideRunnable);
    }
}
