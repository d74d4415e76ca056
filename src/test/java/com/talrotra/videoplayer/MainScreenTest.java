/*
 * Checks the main screen's start state, the loading overlay behind the toolbar's add item, Back
 * handling and the exit dialog. Back first closes the drawer, then pops an open drawer section,
 * and on the bare library shows the exit dialog. The exit buttons are checked by installing a
 * SecurityManager that turns System.exit into an exception. That way a test can tell whether a
 * click asked the JVM to end without ending it, and can measure how long after the notice the exit
 * came.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talrotra.videoplayer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** Start, the toolbar "add" item, and back and exit of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Sends Back straight to the activity's onKeyDown, then drains queued work.
     */
    private static void back(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    private static String loadingText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.loadingText)).getText().toString();
    }

    /** Runs the click and answers whether it asked the JVM to exit (the request is refused). */
    private static boolean exits(Runnable click) {
        // checkPermission is left empty so every other check passes, including removing the
        // manager in finally; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click.run();
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            // Removing the manager in finally keeps later code from running under it, even when
            // the click throws something else.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startShowsToolbarDrawerTabsAndAsksForStorage() {
        // With storage permission denied, start requests it with request code 100.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = TestSupport.startMain().get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_add).isVisible());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs in order: Folders, All videos, Recent.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Folders", tabs.getTabAt(0).getText().toString());
        assertEquals("All videos", tabs.getTabAt(1).getText().toString());
        assertEquals("Recent", tabs.getTabAt(2).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_private).isVisible());
    }

    @Test
    public void addItemShowsTheOverlayThenTheNoResourceToast() {
        MainActivity activity = TestSupport.startMain().get();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        // The add item shows the overlay with "Loading..." at once; after 3 s of clock the overlay
        // is gone and the no-resource toast has appeared.
        View overlay = activity.findViewById(R.id.loadingOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Loading...", loadingText(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("No Resource, try later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerLeavesASectionThenAsksAndCancelStays() {
        MainActivity activity = TestSupport.startMain().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before Back.
        drawer.openDrawer(GravityCompat.START, false);
        back(activity);
        // At most 60 frames of 16 ms, about one second, for the closing slide.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            drawer.computeScroll(); // Robolectric draws no frames: step the closing slide as a draw pass would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_stream, 0);
        TestSupport.idle();
        // Opening a section adds one back-stack entry; Back pops it without showing any dialog.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        back(activity);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // With nothing left to pop, Back shows the exit dialog.
        back(activity);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue("the dialog is as wide as its message asks", ((View) exit.findViewById(R.id.exit_close).getParent()).getWidth() >= 200);
        // Cancel closes the dialog, with no exit and no finish.
        assertFalse(exits(() -> exit.findViewById(R.id.exit_cancel).performClick()));
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitConfirmEndsAtOnceAndCloseEndsAfterTheAdAndItsNotice() {
        final MainActivity first = TestSupport.startMain().get();
        back(first);
        // With no ad loaded yet, confirm exits inside the click itself.
        assertTrue("no ad loaded: exits at once", exits(() -> ShadowDialog.getLatestDialog().findViewById(R.id.exit_confirm).performClick()));
        assertTrue(first.isFinishing());

        // Idling lets the ad load started by the first activity finish, so the second one finds an
        // ad ready.
        TestSupport.idle();
        final MainActivity second = TestSupport.startMain().get();
        back(second);
        final View overlay = second.findViewById(R.id.loadingOverlay);
        // Close shows the ad first and the notice after it, so no exit happens during these steps;
        // at most 20 single tasks run because full idling would keep running the notice's
        // animation.
        assertFalse("the loaded ad shows first", exits(() -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.exit_close).performClick();
            // task by task: the notice's loading animation keeps the looper busy
            for (int task = 0; task < 20 && overlay.getVisibility() != View.VISIBLE; task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }));
        assertEquals(second.getString(R.string.futher_resources), loadingText(second));
        long noticeShown = SystemClock.uptimeMillis();
        // The exit comes only once 1.5 s of clock have passed from the notice, which the uptime
        // difference confirms.
        assertTrue(exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))));
        assertTrue("exits 1.5 s after the notice", SystemClock.uptimeMillis() - noticeShown >= 1500);
        assertTrue(second.isFinishing());
    }
}
