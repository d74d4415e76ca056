/*
 * Drives VideoPlayerActivity against Robolectric's media shadows. setUp writes three test videos
 * into a Movies folder and builds a matching playlist, and each test opens one item the way the
 * library does, through PlaybackLauncher and the intent it starts. Controller buttons are clicked
 * by their view tag, and gestures are MotionEvents sent to the activity. Time moves only through
 * idleFor on the main looper, which drives the playback position, completion and panel timeouts.
 * Assertions then read the VideoView, on-screen texts, stored preferences and database rows, and
 * the intents the player started.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.vov.vitamio.widget.VideoView;
import util.PlaybackLauncher;

/** The player, opened on a list of three videos of 60, 90 and 120 s. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File movies;
    /**
     * Each item holds the folder in path and the file name in title, as setUp fills them.
     */
    private final List<VideoItem> playlist = new ArrayList<>();
    /**
     * Reassigned by start, so after a second open these refer to the new player.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        movies = TestSupport.storageDir("Movies");
        String[] names = {"a.mp4", "b.mp4", "c.mp4"};
        for (int i = 0; i < names.length; i++) {
            // 60000 + 30000*i gives 60000, 90000 and 120000 ms for a, b and c.
            TestSupport.makeVideo(movies, names[i], 60000 + 30000 * i);
            VideoItem item = new VideoItem();
            item.setPath(movies.getPath());
            item.setTitle(names[i]);
            playlist.add(item);
        }
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Opens playlist item index as the library lists do. */
    private void open(int index) {
        // A plain Activity serves as the launching list; the intent it records becomes the
        // player's starting intent.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The static playlist is set before the launch, so the opened player sees this list.
        VideoPlayerActivity.playlist = playlist;
        PlaybackLauncher.playVideo(list, playlist.get(index), index);
        start(shadowOf(list).getNextStartedActivity());
    }

    private void start(Intent intent) {
        // setup runs the activity from create through resume and makes it visible; the idle after
        // it lets the player prepare and start.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.surface_view);
        TestSupport.idle();
    }

    private void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the controller's button for a command. */
    private void click(String command) {
        // Buttons carry their command as a view tag, so a search of the decor view finds them
        // anywhere in the layout.
        activity.getWindow().getDecorView().findViewWithTag(command).performClick();
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void touch(long downTime, int action, float x, float y) {
        // Event times come from the shadow clock, so the gaps run() adds between events count as
        // real delays for gesture detection.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        long downTime = SystemClock.uptimeMillis();
        touch(downTime, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Five moves 20 ms apart; for a swipe from y=150 to y=20 the moves land at 124, 98, 72, 46
        // and 20.
        for (int step = 1; step <= 5; step++) {
            run(20);
            touch(downTime, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5);
        }
        touch(downTime, MotionEvent.ACTION_UP, toX, toY);
        TestSupport.idle();
    }

    private void doubleTap(float x, float y) {
        // Each tap is held 50 ms and followed by 50 ms, so the second press comes 100 ms after the
        // first release.
        for (int tap = 0; tap < 2; tap++) {
            long downTime = SystemClock.uptimeMillis();
            touch(downTime, MotionEvent.ACTION_DOWN, x, y);
            run(50);
            touch(downTime, MotionEvent.ACTION_UP, x, y);
            run(50);
        }
        TestSupport.idle();
    }

    private File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file;
    }

    @Test
    public void videoOpenedFromListPlaysAndIsRecent() {
        open(0);
        assertTrue(video.isPlaying());
        // Opening marks the item with a recent date.
        assertEquals(60000, video.getDuration());
        assertNotNull(playlist.get(0).getRecentDate());
    }

    @Test
    public void previousAndNextWrapAround() {
        open(0);
        // Previous from the first item wraps to the last (120 s); next from there wraps back to
        // the first (60 s).
        click("previous");
        assertEquals(120000, video.getDuration());
        assertTrue(video.isPlaying());
        click("next");
        run(1000);
        assertEquals(60000, video.getDuration());
        assertTrue(video.isPlaying());
    }

    @Test
    public void playlistRowPlaysThatItem() {
        open(0);
        ViewGroup root = (ViewGroup) video.getParent();
        // The playlist ListView is the first child of the root's last child; its three rows match
        // the three items, and row 1 opens b.mp4 (90 s).
        ListView list = (ListView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        run(1000);
        assertEquals(90000, video.getDuration());
        assertTrue(video.isPlaying());
    }

    @Test
    public void jumpsOf15SecondsMoveThePositionAndShowTheDelta() {
        open(0);
        // At 20 s, +15 gives 35 s. Three -15 jumps go 35, 20, 5 and then stop at 0, so the last
        // delta reads -00:05.
        run(20000);
        click("forward15");
        assertEquals(35000, video.getCurrentPosition(), 100);
        assertEquals("[+00:15]", text(R.id.player_seek_txt_delta));
        assertEquals("00:35", text(R.id.player_seek_txt_time));
        click("previous15");
        click("previous15");
        click("previous15");
        assertEquals("clamped at the start", 0, video.getCurrentPosition());
        assertEquals("[-00:05]", text(R.id.player_seek_txt_delta));
        assertTrue(video.isPlaying());
    }

    @Test
    public void doubleTapCyclesTheLayout() {
        // The first double tap sets Original and the second sets Fit; the 500 ms pause keeps the
        // two pairs apart.
        open(0);
        TextView layout = activity.getWindow().getDecorView().findViewWithTag("screen_layout");
        doubleTap(160, 60);
        assertEquals("Original", layout.getText().toString());
        run(500);
        doubleTap(160, 60);
        assertEquals("Fit", layout.getText().toString());
    }

    @Test
    public void lockTogglesAndStoresTheOrientation() {
        open(0);
        // The first click sets SENSOR. The second locks to portrait, stores that under
        // screen_orientation in the default preferences and labels the button Locked.
        click("lock");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        click("lock");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                PreferenceManager.getDefaultSharedPreferences(activity).getInt("screen_orientation", -1));
        assertEquals("Locked", ((TextView) activity.getWindow().getDecorView().findViewWithTag("lock")).getText());
    }

    @Test
    public void lightAndSoundPanelsShowAndHide() {
        open(0);
        View light = activity.findViewById(R.id.player_light_panel);
        View sound = activity.findViewById(R.id.player_sound_panel);
        click("light");
        assertEquals(View.VISIBLE, light.getVisibility());
        // Opening the sound panel hides the light panel; after 60 s of idle the sound panel hides
        // itself.
        click("sound");
        assertEquals(View.GONE, light.getVisibility());
        assertEquals(View.VISIBLE, sound.getVisibility());
        run(60000);
        assertEquals(View.GONE, sound.getVisibility());
    }

    @Test
    public void screenshotIsWrittenIntoCameraFolderWhenThereIsAFrame() {
        open(0);
        // Play toggles playback off here, as in the swipe test, so the position stays put while
        // the frame is registered.
        click("play");
        final File camera = TestSupport.storageDir("DCIM/Camera");
        // With no frame at the current position, the clip fails and a toast reports it.
        click("clip");
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed: Storage is not enough!", ShadowToast.getTextOfLatestToast());
        // The retriever's frame time is in microseconds, hence the position in ms times 1000.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(new File(movies, "a.mp4").getPath()),
                video.getCurrentPosition() * 1000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        click("clip");
        // The file appears asynchronously, so the test polls until the Camera folder holds one
        // .jpg.
        TestSupport.waitUntil(() -> camera.list().length == 1);
        assertTrue(camera.list()[0].endsWith(".jpg"));
    }

    @Test
    public void eachVideoGetsItsOwnSameNameSubtitleAndPickedOneLoads() throws Exception {
        // a and b get .srt files with their own names, c gets none, and other.srt lies in Download
        // to be picked.
        write(movies, "a.srt", "1\n00:00:01,000 --> 00:00:30,000\nHello from a\n\n");
        write(movies, "b.srt", "1\n00:00:00,500 --> 00:01:00,000\nHello from b\n\n");
        File picked = write(TestSupport.storageDir("Download"), "other.srt", "1\n00:00:00,000 --> 00:10:00,000\nPicked line\n");
        open(0);
        // After 2 s, a.srt's cue, which runs from 1 s to 30 s, is showing.
        run(2000);
        assertEquals("Hello from a", text(R.id.subtitle));
        TextView fileName = (TextView) ((ViewGroup) activity.getWindow().getDecorView().findViewWithTag("back").getParent()).getChildAt(1);
        // next opens b with b.srt's cue, next opens c with an empty subtitle because a.srt and
        // b.srt are not carried over, and previous returns to b and reloads b.srt.
        String[] subtitles = {"Hello from b", "", "Hello from b"};
        String[] names = {"b.mp4", "c.mp4", "b.mp4"};
        String[] commands = {"next", "next", "previous"};
        for (int i = 0; i < commands.length; i++) {
            click(commands[i]);
            run(2000);
            assertEquals(subtitles[i], text(R.id.subtitle));
            assertEquals(names[i], fileName.getText().toString());
        }
        click("subtitle");
        // The subtitle button opens a chooser; returning other.srt as a file URI loads it, and its
        // cue spans 0 to 10 minutes.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        run(500);
        assertEquals("Picked line", text(R.id.subtitle));
    }

    @Test
    public void shareStartsChooserWithFileProviderUri() throws Exception {
        // FileProvider keeps path strategies in this static map; clearing it makes this test build
        // its strategy from the current application.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        open(0);
        click("share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream URI comes from the provider registered under this authority.
        assertEquals("androidx.multidex.fileProvider", uri.getAuthority());
    }

    @Test
    public void backFinishesAfterTheAdGate() {
        open(0);
        // Back passes through the ad gate and the activity is finishing by the end of the click.
        click("back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipesSetVolumeAndBrightnessAndSeek() {
        open(0);
        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        // Volume starts at 5, and the play click then pauses the video.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click("play");
        // An upward swipe on the right (x=280) raises the volume; on the left (x=40) it raises the
        // brightness above 0.5.
        swipe(280, 150, 280, 20);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        assertFalse("a paused video stays paused after a volume swipe", video.isPlaying());
        swipe(40, 150, 40, 20);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
        click("play");
        long before = video.getCurrentPosition();
        // The 160 px swipe from x=100 to 260 seeks 16 s forward, 100 ms per pixel, and playback
        // resumes.
        swipe(100, 60, 260, 60);
        assertEquals(before + 16000, video.getCurrentPosition(), 200);
        assertTrue("playing again after the seek", video.isPlaying());
    }

    @Test
    public void ringingCallPausesAndIdleResumes() {
        open(0);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        // Ringing pauses playback and idle resumes it; destroying the activity unregisters the
        // listener, leaving LISTEN_NONE.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(video.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(video.isPlaying());
        controller.pause().stop().destroy();
        assertEquals("the call listener is released", PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void playPressedAfterReturningResumesWhenBufferingEnds() {
        // A 1 s buffer underrun at 30 s into a.mp4.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(new File(movies, "a.mp4").getPath()))
                .scheduleBufferUnderrunAtOffset(30000, 1000);
        open(0);
        run(10000);
        // Leaving and returning leaves the video paused. Pressing play and letting 25 s pass
        // carries it through the underrun at 30 s.
        controller.pause().stop().restart().start().resume();
        assertFalse(video.isPlaying());
        click("play");
        run(25000);
        assertTrue("playing again after the buffering", video.isPlaying());
        assertTrue("not back at the position left", video.getCurrentPosition() > 30000);
    }

    @Test
    public void positionIsSavedOnLeavingAndRestoredOnNextStart() throws Exception {
        open(1);
        run(20000);
        // Destroying after 20 s saves the position under the title. Reopening resumes there, so
        // 500 ms later the position is about 20500.
        controller.pause().stop().destroy();
        List<VideoItem> saved = DbUtils.create(app).findAll(Selector.from(VideoItem.class).where("title", "=", "b.mp4"));
        assertEquals(20000, saved.get(0).getPlayPosition(), 100);
        open(1);
        run(500);
        assertEquals(20500, video.getCurrentPosition(), 600);
    }

    @Test
    public void completionPlaysNextAndTheLastFinishes() {
        open(1);
        // b (90 s) ends within 93 s and c (120 s) is playing; 121 s more end c, the last item, and
        // the player finishes.
        run(93000);
        assertEquals(120000, video.getDuration());
        assertTrue(video.isPlaying());
        assertFalse(activity.isFinishing());
        run(121000);
        assertTrue(activity.isFinishing());

        // A file opened from the browser, with the list above still set, ends the player too.
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackLauncher.launchFile(browser, new File(movies, "a.mp4").getPath(), "a.mp4");
        start(shadowOf(browser).getNextStartedActivity());
        run(62000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewIntentPlaysThatFileOrStream() throws Exception {
        File clip = TestSupport.makeVideo(TestSupport.storageDir("Download"), "clip.mp4", 45000);
        // With no playlist set, the VIEW intent alone decides what plays.
        VideoPlayerActivity.playlist = null;
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4"));
        assertTrue(video.isPlaying());
        assertEquals(45000, video.getDuration());

        String stream = "http://streams.test/live.mp4";
        // The stream's URL needs MediaInfo, here 30 s long, before the shadow player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(30000, 0));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(stream)));
        assertTrue(video.isPlaying());
        assertEquals(30000, video.getDuration());
    }
}
