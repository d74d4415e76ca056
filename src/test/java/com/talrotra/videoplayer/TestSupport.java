/*
 * Static helpers shared by the test classes: they prepare the host, seed media files, start the
 * main screen and wait for asynchronous work. Call setUpHost before anything reads storage or
 * MediaStore. makeVideo then writes the file, its MediaStore row and its duration for the media
 * player shadow, and startMain builds MainActivity and polls until its scan ends. waitUntil mixes
 * main-looper idling with short real sleeps so that background threads can finish. tearDown resets
 * the static fields and lets delayed main-looper tasks run before the next test.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.talrotra.videoplayer.activity.InterstitialAdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.player.ui.VideoLibraryFragment;
import mediastore.MediaStoreProvider;

/** Does the host's part for the tests: providers, permissions, storage, media files, waiting. */
public final class TestSupport {
    /**
     * The class only holds static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /** Registers the MediaStore stand-in and the lifecycle initializer, grants storage, mounts it. */
    public static void setUpHost() {
        // ProcessLifecycleOwner is a process-wide singleton, so this reset runs before any
        // activity of the new test can start it.
        resetProcessLifecycle();
        // Queries the app sends to the MediaStore authority through the content resolver go to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setupContentProvider creates the provider and calls its onCreate, which attaches
        // ProcessLifecycleOwner to the application as a declared provider would.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.talrotra.videoplayer.lifecycle-process");
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front lets the app's permission checks pass without a
        // request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the state set to MEDIA_MOUNTED, the code under test treats the external storage
        // paths as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** ProcessLifecycleOwner outlives a test: give it back the state of a process with no activity. */
    private static void resetProcessLifecycle() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        // If a previous test left the registry at STARTED or above, ON_STOP moves it down to
        // CREATED and its observers get the pause and stop events.
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        try {
            // The started and resumed counters are private fields found by name. Zeroing them
            // makes the next activity start count as the first one in the process.
            for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
                field.setAccessible(true);
                field.setInt(owner, 0);
            }
            // Both flags are set to true, so the owner treats the last pause and stop as already
            // sent and dispatches ON_START and ON_RESUME again on the next start.
            for (String flag : new String[]{"mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(flag);
                field.setAccessible(true);
                field.setBoolean(owner, true);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once instead of leaving the lifecycle
            // state of an earlier test in place.
            throw new AssertionError(e);
        }
    }

    /** Clears what outlives a test (static ad and playlist state) and lets lifecycle events settle. */
    public static void tearDown() {
        InterstitialAdManager.instance = null;
        VideoPlayerActivity.playlist = null;
        // Advancing the looper clock by one second runs tasks posted with delays up to that long,
        // such as pending player starts or lifecycle dispatches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A folder on external storage, made when missing. */
    public static File storageDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs also creates nested paths such as "DCIM/Camera", and an existing folder is simply
        // returned.
        dir.mkdirs();
        return dir;
    }

    /** Writes a video file, adds its MediaStore row and tells the platform player its duration. */
    public static File makeVideo(File dir, String name, int durationMs) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The content is 2048 zero bytes. Only the size matters, and it is stored in the SIZE
        // column.
        out.write(new byte[2048]);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // The title drops the extension, so "Alpha.mp4" gives "Alpha". A name without a dot makes
        // lastIndexOf return -1, and substring then throws.
        values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        // MediaStore stores dates in seconds, while lastModified returns milliseconds, hence the
        // division by 1000.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Registering the path with its duration and a preparation delay of 0 lets the shadow
        // media player prepare this file and report durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Builds MainActivity to resumed and waits for its first scan to end. */
    public static ActivityController<MainActivity> startMain() {
        // setup() moves the activity through create, start, resume and visible before the scan is
        // polled.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scan runs in the background, so the condition polls isScanning until it
                // turns false, for at most five seconds.
                return !library(controller.get()).isScanning();
            }
        });
        return controller;
    }

    public static VideoLibraryFragment library(MainActivity activity) {
        // This returns null when no fragment carries the tag "VIDEO".
        return (VideoLibraryFragment) activity.getSupportFragmentManager().findFragmentByTag("VIDEO");
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        // This runs only the tasks already due and does not move the looper clock forward, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets background threads work until the condition holds (5 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, because the work being waited on runs on real threads
        // outside the paused main looper.
        long end = System.currentTimeMillis() + 5000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so it passes the
                    // catch below unchanged.
                    fail("timed out waiting");
                }
                // The 10 ms sleep gives background threads real time to progress between polls.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition and interruptions of the sleep are rethrown as
            // test failures.
            throw new AssertionError(e);
        }
    }
}
