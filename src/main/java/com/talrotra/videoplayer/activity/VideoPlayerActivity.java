/*
 * Plays one video in a full-screen player, either a single file or URI, or one entry of a shared
 * playlist. onCreate turns the launch intent into a file path or a content URI, hands it to the
 * VideoView, and reads a saved resume position from the playlist item. onInfo then resumes
 * playback, seeks and clears the lock state when buffering ends. Controller buttons reach the
 * activity through commandListener, and swipes through GestureHandler; the swipe gestures change
 * volume, brightness or position and are reset on finger-up. onPause, onResume and onDestroy pass
 * the playback position through savedPosition, and onDestroy saves it back to the playlist item.
 */
package com.talrotra.videoplayer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.bean.VideoItem;

import app.ui.list.VideoListAdapter;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.sql.Date;
import java.util.List;

import util.DatabaseHelper;
import util.FileTypes;
import util.PreferenceUtil;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class VideoPlayerActivity extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    // 常量定义
    private static final int PLAYLOADING = 701;
    /**
     * onInfo treats PLAYLOADING as the start of buffering, pausing playback and showing the
     * loading view, and PLAYOK as its end, hiding that view and possibly resuming and seeking.
     */
    private static final int PLAYOK = 702;


    // 核心组件
    MediaController controller;

    private VideoView videoView;

    private View bufferingView;

    private TextView subtitleText;
    private ImageView gestureIcon;
    private ImageView gestureBar;

    private ImageView lightPanel;
    private ImageView soundPanel;
    private View gesturePanel;


    private FrameLayout overlayLayout;
    private View screenshotView;
    private AudioManager audioManager;

    /**
     * Static, so one list is shared by every instance; this class only reads it and updates its
     * items, writing each changed item through saveHistory.
     */
    public static List<VideoItem> playlist;
    /**
     * Position of the current video in playlist; -1 means the video was opened without a list
     * position, which disables previous, next, the list panel and position saving.
     */
    int playIndex = -1;
    private String path;
    private String title;
    private String subtitlePath = "";
    private String screenshotDir = "";
    private int maxVolume;
    /**
     * Volume and brightness baselines read at the start of a vertical swipe; -1 means not yet
     * read, and resetTouchState puts them back to -1 on finger-up.
     */
    private int startVolume = -1;
    private float startBrightness = -1f;
    /**
     * Playback position in milliseconds at which the current seek began; seekBy adds its offset to
     * this value rather than to the live position.
     */
    private long seekBase = 0;
    /**
     * Whether the video was playing when a seek began, so that the seek can restart it afterwards.
     */
    private boolean wasPlaying = true;
    private boolean isSeeking = false;
    private boolean isScrollingVertical = false;
    /**
     * Video layout mode passed to setVideoLayout; the values run from 0 to 3, and a double tap
     * cycles through them.
     */
    private int screenLayout = 3;  // 屏幕布局方式
    private boolean isNetworkSource = false;  // 是否为网络资源
    private GestureDetector gestureDetector;
    /**
     * Resume position in milliseconds; -1 means nothing is pending. onPause fills it, onResume or
     * the end of buffering seeks to it and sets it back to -1, and a value of 0 makes onInfo
     * resume playback.
     */
    private long savedPosition = -1L;
    /**
     * Duration recorded in onPause alongside savedPosition, so savePlayPosition can tell whether
     * the video was nearly finished.
     */
    private long savedDuration = 0;

    private Animation fadeAnimation = null;     // 截图预览动画

    private AdView adView;
    /**
     * Set once the banner ad has loaded; only then can a play click reveal overlayLayout.
     */
    private boolean isAdReady = false;

    /**
     * True while a delayed switch to another item is pending; onPause then skips recording the old
     * position, and onResume clears the flag.
     */
    boolean isSwitching= false;

    private View seekOverlay;
    private TextView currentTimeText;
    private TextView seekDeltaText;
    // 生命周期标记
    private boolean isContentUriPending = false;
    /**
     * Set by onCompletion while its delayed advance is pending; manual previous or next clears it
     * so the pending advance does nothing.
     */
    private boolean isCompleting = false;
    /**
     * Marks that a ringing call paused playback, so that only this pause is undone when the phone
     * goes idle.
     */
    private boolean pausedForCall = false;
    private boolean isBackgrounded = false;
    /**
     * Content URI played directly when no file path could be resolved, or when the intent supplied
     * it as a window URI.
     */
    private Uri windowUri = null;
    private PhoneStateListener phoneListener = null;


    /**
     * Ends a touch gesture: clears the volume and brightness baselines and both swipe modes, so
     * the next swipe picks its mode afresh.
     */
    private void resetTouchState() {
        startVolume = -1;
        startBrightness = -1f;
        if (seekOverlay != null) seekOverlay.setVisibility(View.GONE);
        // Restarts playback only when this finger-up ends a seek swipe that began while playing.
        if (isSeeking && wasPlaying && videoView != null) videoView.start();
        isSeeking = false;
        isScrollingVertical = false;
        if (controller != null) controller.hide();

        // 延时隐藏手势面板
        timerHandler.removeMessages(0);
        // Earlier pending hides are removed first, so repeated finger-ups leave one timer; the
        // gesture panel then hides 500 ms after the last one.
        timerHandler.sendEmptyMessageDelayed(0, 500);
    }


    // 控制器命令监听
    private MediaController.OnCmdListener commandListener = new MediaController.OnCmdListener() {
        // Each controller button calls one activity method; previous, next and the list panel
        // change the current item, and subtitle, back and list switches run only after the
        // interstitial call reports back.
        @Override
        public void onInitial() {
            showPlaylist();
        }

        @Override
        public void onPrevious() {
            // Clearing isCompleting cancels a pending auto-advance from onCompletion, so a manual
            // skip does not move twice.
            isCompleting = false;
            playPrevious();
        }

        @Override
        public void onNext() {
            isCompleting = false;
            playNextDelayed();

        }

        @Override
        public void onLock() {
            toggleLock();
        }
        @Override
        public void onForward15() {
            seekRelativeSeconds(15);
        }
        @Override
        public void onPrevious15() {
            seekRelativeSeconds(-15);
        }

        @Override
        public void onScreenLayout(int mode) {
            setScreenLayout(mode);
        }

        @Override
        public void onLight() {
            showLightLayer();
        }

        @Override
        public void onSound() {
            showSoundLayer();
        }

        @Override
        public void onClip() {
            captureScreenshot();
        }


        @Override
        public void onSubTitle() {

            // The subtitle picker opens in the callback, whatever result code it receives.
            InterstitialAdManager.showAd(VideoPlayerActivity.this,new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int result) {
                    chooseSubtitle();
                }
            });
        }

        @Override
        public void onFloatWindow() {
        }

        @Override
        public void onShare() {
            shareVideo();

        }
        @Override
        public void onBack() {
            // The activity finishes only once the interstitial callback fires, with any result.
            InterstitialAdManager.showAd(VideoPlayerActivity.this,new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int result) {
                    finish();
                }
            });
        }

        @Override
        public void onPlayBtnClick(boolean shouldPlay) {
            if(overlayLayout == null){return;}
            // Any click clears isBackgrounded, so the next buffering end may resume playback.
            isBackgrounded = false;
            if(shouldPlay) { // 这次点击会播放
                if(isAdReady){
                  // When the click starts playback and the banner has loaded, the overlay is shown
                  // with a probability of about 80 percent, since Math.random() returns a value
                  // below 0.2 about a fifth of the time.
                  if(Math.random() >= 0.2){  overlayLayout.setVisibility(View.VISIBLE);}
                }
                return;
            }
            // A click that pauses always hides the overlay.
            overlayLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Receives message 1000 from the screenshot thread on the main thread; a null "result" means
     * the bitmap was not saved, and a path means it was.
     */
    @SuppressLint("ShowToast")
    public Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                Toast toast;
                String savedPath = msg.getData().getString("result");
                if (savedPath != null) {
                    try {
                        // The media scanner broadcast makes the new image file visible to gallery
                        // apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(savedPath)));
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toast = Toast.makeText(VideoPlayerActivity.this, "Saved to: " + savedPath, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(VideoPlayerActivity.this, "Failed: Storage is not enough!", Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }
    };
    /**
     * Delayed hides keyed by message code: 1 hides the controller, 2 hides the brightness and
     * volume panels, and any other code, which here is 0, hides the gesture panel.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                controller.hide();
            } else if (msg.what == 2) {
                lightPanel.setVisibility(View.GONE);
                soundPanel.setVisibility(View.GONE);
            } else {
                gesturePanel.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Set when a buffering start pauses playing video, and cleared when a buffering end resumes
     * it.
     */
    private boolean shouldResume = true;

    /**
     * 从Uri提取文件路径（兼容不同Android版本和URI类型）
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromUri(Uri uri) {
        // Turns a document, content or file URI into a filesystem path. It returns an empty string
        // for a null URI, and null when no branch yields a path, for example a non-primary storage
        // volume.
        String result = null;

        if (uri == null) {
            return "";
        }

        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && DocumentsContract.isDocumentUri(this, uri)) {
            if (FileTypes.isExternalStorageDocument(uri)) {
                // 外部存储文件：/storage/emulated/0/Movies/sample.mp4
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:Movies/a.mp4" becomes the external storage
                // directory followed by "/Movies/a.mp4".
                String[] parts = docId.split(":");
                String name = parts[0];
                if ("primary".equalsIgnoreCase(name) && parts.length >= 2) {
                    result = Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (FileTypes.isDownloadsDocument(uri)) {
                // 下载目录文件：/storage/emulated/0/Download/sample.mp4
                String docId = DocumentsContract.getDocumentId(uri);
                // Download ids with a "raw:" prefix already hold the path; any other id is parsed
                // as a number and looked up in the public downloads provider, and a parse or
                // lookup failure leaves the result null.
                if (docId.startsWith("raw:")) {
                    result = docId.replaceFirst("raw:", "");
                } else {
                    try {
                        result = FileTypes.getDataColumn(this,
                                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)),
                                null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (FileTypes.isMediaDocument(uri)) {
                // 媒体库资源
                Uri type = null;
                String docId = DocumentsContract.getDocumentId(uri);
                // A media id such as "video:42" selects the video collection and queries it for
                // the row whose _id is 42.
                String[] parts = docId.split(":");
                String name = parts[0];
                if ("image".equals(name)) {
                    type = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(name)) {
                    type = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(name)) {
                    type = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (parts.length >= 2) {
                    result = FileTypes.getDataColumn(this, type, "_id=?", new String[]{parts[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document URI is queried for its data column.
            result = FileTypes.getDataColumn(this, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }
        return result;
    }
    /**
     * Builds the banner AdView in ad_container and starts loading it; the skip button only hides
     * the overlay layout.
     */
    private void initAd()
    {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); // 替换为你的AdMob单元ID
        adView.setAdSize(AdSize.BANNER);

        LinearLayout adContainer = findViewById(R.id.ad_container);
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isAdReady = true;
            }
        });

        adView.loadAd(adRequest);

        ImageView skipAdButton = (ImageView) findViewById(R.id.skip_ad_button);
        skipAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.GONE);
            }
        });
    }



    /**
     * 初始化截屏
     */
    private void initAnimation() {
        // When the fade animation ends, the screenshot preview is hidden again.
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_enter_out);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                screenshotView.setVisibility(View.GONE);
            }
        });
        try {
            // The screenshot folder is set only when external storage is mounted; an empty
            // screenshotDir makes captureScreenshot return without doing anything.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                screenshotDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
            }
        } catch (Exception e) {
            e.printStackTrace();
            screenshotDir = "";
        }
    }

    /**
     * 还原锁定状态
     */
    private void restoreLockState() {
        if (controller != null) {
            controller.setLockImage(false);
            controller.setScreenSizeImage(screenLayout);
            // Runs each time buffering ends for a local file, so the lock is cleared on screen,
            // in preferences and, when it was set, in the requested orientation.
            if (PreferenceUtil.getBoolean(this, "isLock", false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            PreferenceUtil.putBoolean(this, "isLock", false);
        }
    }
    /**
     * Registers phoneListener, which onDestroy later unregisters with LISTEN_NONE. An exception
     * from listen is caught and printed, so the player still starts.
     */
    private void listenPhoneState() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telManager != null) {
            try {
                telManager.listen(phoneListener = new PhoneStateListener() {
                    public void onCallStateChanged(int state, String phoneNumber) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                Log.d("VideoPlayer", "call idle");
                                // Resumes only playback that a ringing call paused; off-hook
                                // changes nothing, so playback stays paused through an answered
                                // call until the phone goes idle.
                                if (pausedForCall && videoView != null) {
                                    pausedForCall = false;
                                    videoView.start();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                Log.d("VideoPlayer", "call ringing");
                                if (videoView != null && videoView.isPlaying()) {
                                    pausedForCall = true;
                                    videoView.pause();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                Log.d("VideoPlayer", "call offhook");
                                break;
                        }
                        super.onCallStateChanged(state, phoneNumber);
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the controller's queue. The list panel appears only when there is a valid index and
     * a non-empty playlist; otherwise it is hidden.
     */
    private void showPlaylist() {
        controller.post(new Runnable() {
            @Override
            public void run() {
                if (!(playIndex >= 0 && playlist != null && playlist.size() > 0)) {
                    controller.showVideoList(false);
                    return;
                }

                controller.showVideoList(true);
                controller.setListAdapter(
                        new VideoListAdapter(
                                VideoPlayerActivity.this,
                                playlist,
                                playIndex,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {

                                            // The row's position is read from the tag that the
                                            // adapter stores under R.id.index.
                                            final int  index = (int) v.getTag(R.id.index);

                                            // isSwitching is set before the 200 ms delay, so a
                                            // pause during the switch does not record the outgoing
                                            // video's position.
                                            isSwitching = true;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InterstitialAdManager.showAd(VideoPlayerActivity.this,new InterstitialAdManager.AdCallback() {
                                                        @Override
                                                        public void onResult(int result) {
                                                            playAt(index);
                                                            isSwitching = false;
                                                        }
                                                    });

                                                }
                                            }, 200);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                        ),
                        playIndex
                );
            }
        });
    }
    private boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }
    /**
     * Advances after 200 ms and the interstitial callback; isSwitching guards onPause in the
     * meantime and is cleared in the callback.
     */
    private void playNextDelayed()
    {

        isSwitching = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {

                InterstitialAdManager.showAd(VideoPlayerActivity.this,new InterstitialAdManager.AdCallback() {
                    @Override
                    public void onResult(int result) {

                        // A result of 10001 plays the next item at once; any other result waits a
                        // further 500 ms first.
                        if(result == 10001){
                            playNext();
                        }else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                  playNext();
                                }
                            } , 500);

                        }
                        isSwitching = false;
                    }
                });

            }
        } , 200);
    }
    /**
     * 调整亮度
     */
    @SuppressLint("WrongViewCast")
    private void adjustBrightness(float gestureDistanceRatio) {
        // Brightness swipe handler. gestureDistanceRatio is the fraction of screen height moved,
        // positive upward, and it is added to the brightness at swipe start.
        controller.hide();
        if (startBrightness < 0) {
            startBrightness = this.getWindow().getAttributes().screenBrightness;
            // A negative window brightness, which means the system setting is in use, and a zero
            // value both start from 0.5; a positive value below 0.01 is raised to 0.01.
            if (startBrightness <= 0.0f) {
                startBrightness = 0.5f;
            }
            if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
            gestureIcon.setImageResource(R.drawable.brightness);
            gesturePanel.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams attrib = this.getWindow().getAttributes();
        // Example: with a baseline of 0.5 and a swipe up of 0.3 of the screen, brightness becomes
        // 0.8; the result is kept between 0.01 and 1.0.
        attrib.screenBrightness = startBrightness + gestureDistanceRatio;
        if (attrib.screenBrightness > 1.0f) {
            attrib.screenBrightness = 1.0f;
        } else if (attrib.screenBrightness < 0.01f) {
            attrib.screenBrightness = 0.01f;
        }

        this.getWindow().setAttributes(attrib);
        ViewGroup.LayoutParams layoutParams = this.gestureBar.getLayoutParams();
        // The bar is the brightness fraction of the full gesture bar's width, so 0.8 fills four
        // fifths of it.
        layoutParams.width = (int) (attrib.screenBrightness * this.findViewById(R.id.gesture_action_bar).getLayoutParams().width);
        this.gestureBar.setLayoutParams(layoutParams);
    }


    /**
     * 向后或者向前
     */
    @SuppressLint("WrongViewCast")
    private void seekBy(int seconds) {
        // Moves to seekBase plus the given seconds, clamped to the video, and shows both the
        // clamped change and the new time as mm:ss.
        long current;
        long newPosition = this.seekBase + seconds * 1000;
        if (newPosition < 0) {
            newPosition = 0;
            // Clamped at the start: with seekBase 65000 ms and -90 s, the position becomes 0 and
            // the shown change becomes -65 s, that is "[-01:05]".
            current = -(((int) this.seekBase) / 1000);
        } else if (newPosition >= this.videoView.getDuration()) {
            newPosition = this.videoView.getDuration();
            // Clamped at the end, the shown change is the distance actually left between seekBase
            // and the duration.
            current = (int) (newPosition - this.seekBase) / 1000;
        } else {
            current = seconds;
        }

        // Example: a change of 30 s gives 0 minutes and 30 seconds, shown as "[+00:30]"; each
        // field is printed as two digits.
        int deltaMinutes = Math.abs((int) current) / 60;
        int deltaSeconds = Math.abs((int) current) % 60;
        this.seekDeltaText.setText(String.format("[%s%s%s:%s%s]",
                current >= 0 ? "+" : "-",
                Long.valueOf(deltaMinutes / 10),
                Long.valueOf(deltaMinutes % 10),
                Long.valueOf(deltaSeconds / 10),
                Long.valueOf(deltaSeconds % 10)));

        // Example: 95000 ms is 1 minute and 35 seconds, shown as "01:35"; the minutes are not
        // wrapped into hours.
        long minutes = newPosition / 60000;
        long positionSeconds = (newPosition / 1000) % 60;
        this.currentTimeText.setText(String.format("%s%s:%s%s",
                Long.valueOf(minutes / 10),
                Long.valueOf(minutes % 10),
                Long.valueOf(positionSeconds / 10),
                Long.valueOf(positionSeconds % 10)));
        this.videoView.seekTo(newPosition);
    }

    /**
     * 调整音量
     */
    @SuppressLint("WrongViewCast")
    private void adjustVolume(float ratio) {
        // Volume swipe handler. The ratio of screen height moved is scaled by maxVolume and added
        // to the volume read at swipe start.
        controller.hide();
        int volume;
        if (startVolume == -1) {
            // -1 marks that the baseline is not yet read for this gesture.
            startVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }

            gestureIcon.setImageResource(R.drawable.volume);
            gesturePanel.setVisibility(View.VISIBLE);
        }

        // Example: with maxVolume 15, a start volume of 5 and a ratio of 0.4, the volume becomes 5
        // + 6 = 11; the result is kept between 0 and maxVolume.
        volume = startVolume + (int) (ratio * this.maxVolume);
        if (volume > this.maxVolume) {
            volume = this.maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }

        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        ViewGroup.LayoutParams layoutParams = this.gestureBar.getLayoutParams();
        // The bar width is the full bar width times volume over maxVolume, so 11 of 15 fills about
        // 73 percent.
        layoutParams.width = this.findViewById(R.id.gesture_action_bar).getLayoutParams().width * volume / this.maxVolume;
        this.gestureBar.setLayoutParams(layoutParams);
    }

    /**
     * 播放下一个
     */

    private void playNext()
    {
        // Needs at least two items. The index wraps around, so with three items index 2 goes back
        // to 0.
        if (playIndex >= 0 && playlist != null && playlist.size() > 1) {
            playIndex = (playIndex + 1) % playlist.size();
            VideoItem item = playlist.get(playIndex);
            item.setRecentDate(new Date(System.currentTimeMillis()));
            item.setPlayPosition(0L);
            // The playable path is the item's path and its title joined by a slash. The item's
            // recent date and zero position are saved through saveHistory once playback has
            // started.
            this.path = item.getPath() + "/" + item.getTitle();
            this.title = item.getTitle();
            isNetworkSource = false;
            findSameNameSubtitle();
            controller.setFileName(title);
            videoView.setVideoPath(this.path);
            videoView.start();
            overlayLayout.setVisibility(View.GONE);
            saveHistory(item);
        }
    }


    /**
     * 播放上一个
     */
    private void playPrevious() {
        // Steps back with wrap-around, so with three items index 0 moves to 2; like playNext it
        // needs at least two items.
        if (playIndex >= 0 && playlist != null && playlist.size() > 1) {
            --playIndex;
            if (playIndex < 0) {
                playIndex = playlist.size() - 1;
            }
            VideoItem item = playlist.get(playIndex);
            item.setRecentDate(new Date(System.currentTimeMillis()));
            item.setPlayPosition(0L);
            this.path = item.getPath() + "/" + item.getTitle();
            this.title = item.getTitle();
            isNetworkSource = false;
            findSameNameSubtitle();
            controller.setFileName(title);
            videoView.setVideoPath(this.path);
            videoView.start();
            overlayLayout.setVisibility(View.GONE);
            saveHistory(item);
        }
    }

    /**
     * 向前或向后跳N秒
     */
    private void seekRelativeSeconds(int seconds) {
        // Used by the 15-second buttons. It pauses, seeks from the live position and restarts only
        // if the video was playing, then sets seekBase back to 0 so a later swipe starts fresh.
        if (this.videoView != null) {
            this.wasPlaying = this.videoView.isPlaying();
            this.videoView.pause();
            this.seekBase = this.videoView.getCurrentPosition();
            seekBy(seconds);
            if (this.wasPlaying) {
                this.videoView.start();
            }
            this.seekBase = 0;
        }
    }

    /**
     * 保存当前播放位置到数据库
     */
    private void savePlayPosition() {
        // Writes savedPosition into the current playlist item only for a local file with a valid
        // index and a positive position.
        if (videoView != null && playIndex >= 0 && savedPosition > 0 && !isNetworkSource && playlist != null && playlist.size() > playIndex) {
            // Positions within 10 ms of the recorded duration are stored as 0, so a finished video
            // starts over next time.
            if (savedPosition >= savedDuration - 10) {
                savedPosition = 0;
            }
            VideoItem item = playlist.get(playIndex);
            item.setPlayPosition(savedPosition);
            saveHistory(item);
        }
    }

    /**
     * 保存播放记录
     */
    private void saveHistory(VideoItem item) {
        DatabaseHelper.save(this, item);
    }

    /**
     * 关联同名字幕文件（.srt）
     */
    private void findSameNameSubtitle() {
        // Looks for a .srt file next to a local video; subtitlePath stays empty for network paths
        // or when no such file exists.
        subtitlePath = "";
        // Paths starting with "http", "mms:" or "rtsp:" are not searched; "http" also matches
        // "https".
        if (!(path.startsWith("http") || path.startsWith("mms:") || path.startsWith("rtsp:"))) {
            try {
                if (this.path.lastIndexOf("/") != -1) {
                    // Example: "/sdcard/Movies/a.mp4" becomes "/sdcard/Movies/a.srt", keeping
                    // everything up to and including the last dot.
                    this.subtitlePath = this.path.substring(0, this.path.lastIndexOf(".") + 1) + "srt";
                    File subFile = new File(subtitlePath);
                    if (!subFile.exists()) {
                        subtitlePath = "";
                    }
                }
            } catch (Exception e) {
                subtitlePath = "";
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载字幕
     */
    private void loadSubtitle(String path) {
        // Attaches a picked subtitle to the running player at once; a null or empty path is
        // ignored.
        if (!TextUtils.isEmpty(path)) {
            subtitlePath = path;
            videoView.addTimedTextSource(path);
            videoView.setTimedTextShown(true);
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        try {
            if (videoView != null) {
                videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
    }


    /**
     * 屏幕截取
     */
    public void captureScreenshot() {
        // Grabs the frame at the current position and saves it off the main thread; it does
        // nothing for network sources or when screenshotDir is empty.
        if(isNetworkSource){ return;}
        if(screenshotDir.equals("")){return;}
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime expects microseconds, so the millisecond position is multiplied by
            // 1000.
            Bitmap frame = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000);
            // The frame is extracted on the main thread before the retriever is released in
            // finally; the worker thread only writes it to disk, reports to saveHandler and
            // recycles it.
            new Thread(new Runnable() {
                public void run() {
                    if (screenshotDir == null || screenshotDir.equals("")) {
                        return;
                    }
                    String saveResult = FileTypes.saveBitmap(frame, screenshotDir);
                    Bundle data = new Bundle();
                    data.putString("result", saveResult);
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.setData(data);
                    saveHandler.sendMessage(msg);
                    if (frame != null) {
                        frame.recycle();
                    }
                }
            }).start();
            // The preview flashes while the file is still being written; fadeAnimation hides it
            // when it ends.
            screenshotView.setVisibility(View.VISIBLE);
            screenshotView.startAnimation(fadeAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 设置屏幕布局方式
     */
    public void setScreenLayout(int mode) {
        switch (mode) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 3;
                break;
        }
        screenLayout = mode;
        // Applies the mode at once; onConfigurationChanged and onDoubleTap use the same
        // screenLayout value.
        this.videoView.setVideoLayout(screenLayout, 0.0f);
    }


    /**
     * 亮度级
     */
    public void showLightLayer() {
        // The brightness and volume panels exclude each other and the ad overlay. Each one hides
        // itself after 60 s through message 2, and showing either resets that timer.
        soundPanel.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
        lightPanel.setVisibility(View.VISIBLE);
        controller.hide();
        timerHandler.removeMessages(2);
        timerHandler.sendEmptyMessageDelayed(2, 60000);
    }



    /**
     * 音量级
     */
    public void showSoundLayer() {
        lightPanel.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
        soundPanel.setVisibility(View.VISIBLE);
        controller.hide();
        timerHandler.removeMessages(2);
        timerHandler.sendEmptyMessageDelayed(2, 60000);
    }


    /**
     * 播放指定index的视频
     */
    public void playAt(int index) {
        // Jumps straight to a list entry without wrap-around; like playNext, it resets and saves
        // the item's position and date.
        if (playlist != null && playlist.size() > index) {
            playIndex = index;
            VideoItem item = playlist.get(playIndex);
            item.setRecentDate(new Date(System.currentTimeMillis()));
            item.setPlayPosition(0L);
            this.path = item.getPath() + "/" + item.getTitle();
            this.title = item.getTitle();
            isNetworkSource = false;
            findSameNameSubtitle();
            controller.setFileName(title);
            videoView.setVideoPath(this.path);
            videoView.start();
            saveHistory(item);
        }
    }

    /**
     * 锁定切换
     */
    public void toggleLock() {
        // The preference defaults to true here, so when "isLock" was never written the first
        // toggle takes the unlock branch.
        if (PreferenceUtil.getBoolean(this, "isLock", true)) {
            PreferenceUtil.putBoolean(this, "isLock", false);
            controller.setLockImage(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // Locking pins the orientation that is showing now and stores it under
            // "screen_orientation".
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                PreferenceUtil.putInt(this, "screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                PreferenceUtil.putInt(this, "screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            controller.setLockImage(true);
            PreferenceUtil.putBoolean(this, "isLock", true);
        }
    }

    /**
     * 选择字幕文件
     */
    public void chooseSubtitle() {
        try {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("text/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Request code 100 routes the picked file back through onActivityResult to
            // loadSubtitle.
            startActivityForResult(Intent.createChooser(pickIntent, "Choose a subtitle"), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享视频
     */
    public void shareVideo() {
        try {
            // Shares the current path as a file; from Android N on it is wrapped by FileProvider,
            // whose authority string must match a provider declared in the manifest.
            if(path == null){return;}
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Media");
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "");
            Uri shareUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = FileProvider.getUriForFile(VideoPlayerActivity.this, "androidx.multidex.fileProvider", new File(path));
            } else {
                shareUri = Uri.fromFile(new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful subtitle picks, request 100, are handled. The picked URI is resolved by
        // the same document, content and file rules as getPathFromUri.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Clearing isBackgrounded lets the next buffering end resume playback, just as a
                // play click does.
                isBackgrounded = false;

                Uri uri = data.getData();
                String path = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
                    if (FileTypes.isExternalStorageDocument(uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        String[] split = docId.split(":");
                        String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            if (split.length >= 2) {
                                path = Environment.getExternalStorageDirectory() + "/" + split[1];
                            }
                        }
                    } else if (FileTypes.isDownloadsDocument(uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        if (docId.startsWith("raw:")) {
                            path = docId.replaceFirst("raw:", "");
                        } else {
                            try {
                                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                        Long.parseLong(docId));
                                path = FileTypes.getDataColumn(this, contentUri, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (FileTypes.isMediaDocument(uri)) {
                        Uri contentUri = null;
                        String docId = DocumentsContract.getDocumentId(uri);
                        String[] split = docId.split(":");
                        String type = split[0];
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }

                        if (split.length >= 2) {
                            String selection = "_id=?";
                            String[] selectionArgs = new String[]{
                                    split[1]
                            };
                            path = FileTypes.getDataColumn(this, contentUri, selection, selectionArgs);
                        }
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    path = FileTypes.getDataColumn(this, uri, null, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
                // loadSubtitle ignores a null path, so an unresolved pick leaves the current
                // subtitle unchanged.
                loadSubtitle(path);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // With three items, indexes 0 and 1 schedule an advance and index 2 finishes the activity.
        if(playIndex >= 0 && playlist != null && (playlist.size() - 1) > playIndex)
        {
            isCompleting = true;


            // Advances after 1 s unless a previous or next command clears isCompleting first,
            // which keeps a track from being skipped twice. After the last item, or for a video
            // opened without a list index, the activity finishes instead of wrapping.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                  if(isCompleting){
                      isCompleting = false;
                      playNextDelayed();
                      if(videoView != null){
                          videoView.start();
                      }

                 }
                }
            }, 1000);

        }else
        {
            finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout mode is applied again so the video fits the new screen size.
        if (videoView != null) {
            videoView.setVideoLayout(screenLayout, 0.0f);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial is preloaded first, so the callbacks used by the list, back, subtitle
        // and next actions can be answered later.
        InterstitialAdManager.preloadAd(this);

        io.vov.vitamio.Vitamio.isInitialized(getApplicationContext());
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        boolean isFromWindow = intent.getBooleanExtra("isFromWindow", false);

        if(isFromWindow)
        {
            // The window path and URI are read from the extras only when neither field is set yet.
            if(!TextUtils.isEmpty(this.path) || windowUri != null){}
            else{
                this.path = intent.getStringExtra("winPath");
               windowUri = (Uri)intent.getExtras().get("winData");
            }
        }else
        {
            // A normal launch takes the path extra, falling back to the intent's data string;
            // playIndex is -1 when no "index" extra is given.
            this.playIndex = intent.getIntExtra("index", -1);
            this.path = intent.getStringExtra("path");
            if (this.path == null) {
                this.path = intent.getDataString();
            }
            // Computed from the raw path or data string, before it is rewritten from the intent's
            // URI. A network URL is played as it is.
            isNetworkSource = FileTypes.isNetworkPath(path);
            // With no path at all, the player is pointed at a fixed fallback file under external
            // storage.
            if (TextUtils.isEmpty(path)) {
                path = Environment.getExternalStorageDirectory() + "/video/not_support.flv";
            } else if (intent.getData() != null && !isNetworkSource) {
                path = getPathFromUri(intent.getData());
                if (TextUtils.isEmpty(path)) {
                    // On Android N and later, a content URI without a file path is played directly
                    // as a URI; isContentUriPending carries that choice to the setVideoURI call
                    // below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "content".equalsIgnoreCase(intent.getData().getScheme())) {
                        isContentUriPending = true;
                        path = "";
                    } else {
                        path = Environment.getExternalStorageDirectory() + "/video/not_support.flv";
                    }
                }
            }
        }

        setContentView(R.layout.activity_controller);

        videoView = (VideoView) findViewById(R.id.surface_view);

        gesturePanel = findViewById(R.id.panal_player_gesture);
        gestureIcon = (ImageView) findViewById(R.id.gesture_png_mark);
        gestureBar = (ImageView) findViewById(R.id.gesture_action_bar_reset);

        bufferingView = findViewById(R.id.loading);

        overlayLayout = (FrameLayout) findViewById(R.id.ad_overlay_container);

        screenshotView = findViewById(R.id.screenshot_board);
        subtitleText = (TextView) findViewById(R.id.subtitle);

        lightPanel = (ImageView) findViewById(R.id.player_light_panel);
        soundPanel = (ImageView) findViewById(R.id.player_sound_panel);


        this.seekOverlay = findViewById(R.id.panal_seek_position);
        this.currentTimeText = (TextView) findViewById(R.id.player_seek_txt_time);
        this.seekDeltaText = (TextView) findViewById(R.id.player_seek_txt_delta);



        initAnimation();
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Subtitle lookup runs before playback starts; onPrepared attaches the subtitle found
        // here.
        findSameNameSubtitle();

        if (isFromWindow) {
            if(windowUri == null) {
                videoView.setVideoPath(path);
            }else{
                try {
                    videoView.setVideoURI(windowUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }else {
            if (!isContentUriPending) {
                videoView.setVideoPath(path);
            } else {
                isContentUriPending = false;
                try {
                    windowUri = intent.getData();
                    videoView.setVideoURI(
                           windowUri
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // The stored resume position is read into savedPosition before the item is reset to 0 and
        // saved, so onInfo can seek to it when buffering ends.
        if (!isNetworkSource && playIndex >= 0 && playlist != null && playlist.size() > playIndex) {
            VideoItem item = playlist.get(playIndex);
            savedPosition = item.getPlayPosition();
            item.setRecentDate(new Date(System.currentTimeMillis()));
            item.setPlayPosition(0L);
            saveHistory(item);
        }

        // The controller is built after the video source is set; commandListener receives its
        // button commands.
        controller = new MediaController(this);
        controller.setOnCmdListener(commandListener);
        controller.setFileName(title);
        videoView.setMediaController(controller);
        videoView.requestFocus();
        initAd();

        this.gestureDetector = new GestureDetector(this, new GestureHandler());

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {

                try {
                    player.setPlaybackSpeed(1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Subtitles can only be attached after preparation; an empty subtitlePath means
                // none was found.
                if (!VideoPlayerActivity.this.subtitlePath.equals("")) {
                    VideoPlayerActivity.this.videoView.addTimedTextSource(VideoPlayerActivity.this.subtitlePath);
                    VideoPlayerActivity.this.videoView.setTimedTextShown(true);
                }
                startPlayback();

            }
        });


        videoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedTextUpdate(byte[] pixels, int width, int height) {

            }

            @Override
            public void onTimedText(String text) {
                // Each timed-text event replaces the subtitle line shown on screen.
                subtitleText.setText(text);
            }
        });
        listenPhoneState();
        startPlayback();
        // The controller hides itself 60 s after launch through message 1.
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(1, 60000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The call listener is unregistered first so a later call state change cannot touch a
        // stopped player.
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if (videoView != null) {
            try {
                // savePlayPosition uses the position recorded by the last onPause, since onPause
                // runs before onDestroy.
                savePlayPosition();
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

// 缓冲状态回调
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        // Returns true for every info code, marking each one as handled.
        if (what == PLAYLOADING) {
            if (isVideoPlaying()) {
                pausePlayback();
                shouldResume = true;
            }
            bufferingView.setVisibility(View.VISIBLE);
        } else if (what == PLAYOK) {
            if (videoView != null && savedPosition > 0) {
                // The seek is delayed 200 ms, and it runs only if nothing else has used up
                // savedPosition in the meantime.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (savedPosition != -1) {
                            videoView.seekTo(savedPosition);
                            savedPosition = -1;
                        }

                    }
                }, 200);
            }
            // Playback resumes only if buffering paused it and the activity has not been
            // backgrounded since; it also resumes when savedPosition is 0. isBackgrounded is
            // cleared by a play-button click and by a subtitle pick.
            if ((shouldResume && !isBackgrounded) || savedPosition == 0) {
                shouldResume = false;
                startPlayback();
            }
            if (!isNetworkSource) {
                restoreLockState();
            }
            bufferingView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the position and duration and pauses, unless a delayed switch is in progress.
        if (videoView != null && !isSwitching) {

            savedPosition = videoView.getCurrentPosition();
            savedDuration = videoView.getDuration();
            videoView.pause(); // 直接调用 pause 停止播放
        }
        // 切视频时不记录旧位置
        if (isSwitching) {
            // During a switch the old position is discarded; the 0 also makes the next buffering
            // end start playback.
            savedPosition = 0;
        }
        // Stays true until the user clicks the play button or picks a subtitle, so a
        // buffering end while paused in the background does not restart playback.
        isBackgrounded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (videoView != null) {

            // Resumes the video view, then seeks to any position that onPause recorded.
            videoView.resume();
            // Posted so the seek runs after resume() has been handled. The position is then used
            // up, so a later buffering end does not jump back to it.
            if (savedPosition > 0) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.seekTo(savedPosition);
                        savedPosition = -1;
                    }
                });
            }
        }
        // Any pending switch is treated as finished once the activity is visible again.
        isSwitching = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // Pauses again when the activity is no longer visible; the position itself was
            // recorded in onPause.
            videoView.pause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector consumes the finger-up of a tap through onSingleTapUp, while the end of a
        // scroll usually reaches resetTouchState below.
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // 处理滑动结束
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            resetTouchState();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手势处理（缩放，滑动亮度/音量/进度）
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Double tap cycles the layout 0, 1, 2, 3 and back to 0. The controller icon is updated
         * through a post, so it changes after the layout has been applied.
         */
        public boolean onDoubleTap(MotionEvent e) {
            if (screenLayout == 3) {  // 循环切换布局
               screenLayout = 0;
            } else {
                screenLayout++;
            }

            if (VideoPlayerActivity.this.videoView != null) {
                videoView.setVideoLayout(screenLayout, 0.0f);
                if (controller != null) {
                    controller.post(new Runnable() {
                        @Override
                        public void run() {
                            controller.setScreenSizeImage(screenLayout);


                        }
                    });
                }
            }

            return true;
        }


        /**
         * A single tap only shows the controller; hiding is left to the controller and to the
         * timers.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (VideoPlayerActivity.this.controller != null) {
                VideoPlayerActivity.this.controller.show();
            }
            return true;
        }

        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            // The swipe mode is chosen on the first move and then kept: vertical swipes change
            // volume or brightness, and horizontal swipes seek relative to the point where the
            // finger went down.
            if (downEvent != null && moveEvent != null) {
                float startX = downEvent.getX();
                float startY = downEvent.getY();
                // The ratio is positive when the finger has moved up from the down point, so
                // swiping up raises the level.
                int currentY = (int) moveEvent.getRawY();

                Display display = VideoPlayerActivity.this.getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();

                // 垂直滑动（调节亮度/音量）
                if ((Math.abs(distanceX) <= Math.abs(distanceY) && !isSeeking) || isScrollingVertical) {
                    // Once a vertical swipe has started, isScrollingVertical stays set (it is
                    // cleared only on finger-up), so later moves keep adjusting volume or
                    // brightness even if they drift sideways. isSeeking likewise keeps a
                    // horizontal seek from turning into a volume or brightness change.
                    isScrollingVertical = true;

                    // 右侧区域调音量
                    if (startX > 3.0 * screenWidth / 5.0) {
                        // On a 1080-pixel-wide screen, swipes starting right of x = 648 change
                        // volume and those starting left of x = 432 change brightness; the middle
                        // fifth does nothing.
                        VideoPlayerActivity.this.adjustVolume((startY - (float) currentY) / (float) screenHeight);
                    }
                    // 左侧区域调亮度
                    else if (startX < 2.0 * screenWidth / 5.0) {
                        VideoPlayerActivity.this.adjustBrightness((startY - (float) currentY) / (float) screenHeight);
                    }
                }
                // 水平滑动（调整进度）
                else if (Math.abs(distanceX) > 1.1 && VideoPlayerActivity.this.videoView != null) {
                    // On the first horizontal move, the player pauses and the start position is
                    // fixed; resetTouchState restarts playback on finger-up if it was playing.
                    if (!isSeeking) {
                        isSeeking = true;
                        wasPlaying = VideoPlayerActivity.this.videoView.isPlaying();
                        VideoPlayerActivity.this.videoView.pause();
                        seekBase = VideoPlayerActivity.this.videoView.getCurrentPosition();
                        if (VideoPlayerActivity.this.controller != null) {
                            VideoPlayerActivity.this.controller.showBottomPanel();
                        }

                        if (VideoPlayerActivity.this.seekOverlay != null) {
                            VideoPlayerActivity.this.seekOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every 10 pixels of horizontal travel from the down point is one second, so a
                    // 250-pixel drag seeks 25 s and -37.5 pixels seeks -3 s.
                    VideoPlayerActivity.this.seekBy((int) (moveEvent.getX() - startX) / 10);

                }
            }
            return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
        }
    }
}
