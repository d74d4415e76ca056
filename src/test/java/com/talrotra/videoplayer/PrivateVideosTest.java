/*
 * Robolectric tests for the private section, opened from the drawer and guarded by a 3×3 lock
 * pattern that the tests draw with synthesized touches. Each test seeds one video,
 * Movies/Alpha.mp4, builds MainActivity through TestSupport and waits for its first scan, then
 * reads the fragment tagged "PRIVATE" to check the prompt texts, the empty view and the lines the
 * pattern view paints. A new pattern needs two identical drawings, setting then confirming, before
 * the list shows, and every later visit asks for the pattern again. All tests share the activity
 * field and the two fixed patterns, and tearDown clears the static state that would leak into the
 * next test.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.widget.PatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.time.Duration;

/** The private videos section behind its lock pattern, from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosTest {
    /**
     * Cells are numbered row * 3 + column, so PATTERN is the top row from left to right and then
     * the middle-right cell (three lines). OTHER is the left column (two lines), so drawing it
     * where PATTERN is expected always takes the wrong-pattern branch.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    private static final int[] OTHER = {0, 3, 6};
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        TestSupport.makeVideo(TestSupport.storageDir("Movies"), "Alpha.mp4", 60000);
        // startMain only returns once the library scan has finished, so the All videos tab already
        // holds Alpha.mp4.
        activity = TestSupport.startMain().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private void openPrivate() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_private, 0);
        // The drawer action commits the fragment on the main looper, and view() can only find the
        // "PRIVATE" fragment after this idle.
        TestSupport.idle();
    }

    private View view(int id) {
        // This throws a NullPointerException when the private fragment is not added, so it is only
        // called after openPrivate.
        return activity.getSupportFragmentManager().findFragmentByTag("PRIVATE").getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Draws the cells (row * 3 + column) with one finger: down on the first, moves, up on the last. */
    private void draw(int... cells) {
        PatternView pattern = (PatternView) view(R.id.pattern_view);
        long time = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell, so n cells give n + 1 events. For {0, 3, 6}:
        // DOWN on 0, MOVE to 3, MOVE to 6, then the Math.min clamp sends UP on 6 again.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // These are cell centres. For cell 5, the column is 5 % 3 = 2, so x = 2.5 * width / 3,
            // and the row is 5 / 3 = 1, so y = 1.5 * height / 3.
            float x = (cell % 3 + 0.5f) * pattern.getWidth() / 3;
            float y = (cell / 3 + 0.5f) * pattern.getHeight() / 3;
            // The event time time + i rises by one millisecond per event, which keeps the gesture
            // in order for the view.
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
        }
        TestSupport.idle();
    }

    /** What the pattern view paints now: its path's lines. */
    private ShadowLegacyCanvas paintedPattern() {
        // The canvas has no bitmap. The legacy canvas shadow records each drawLine call, so the
        // line paint history counts the pattern's segments and keeps their paints.
        Canvas canvas = new Canvas();
        view(R.id.pattern_view).draw(canvas);
        return Shadow.extract(canvas);
    }

    private void setPattern() {
        openPrivate();
        // The title only reads "set password" while no pattern is stored yet, so this must be the
        // first visit of the test.
        assertEquals(activity.getString(R.string.private_folder_set_password), text(R.id.full_title_view));
        draw(PATTERN);
        assertEquals(activity.getString(R.string.private_folder_prompt_confirm), text(R.id.promt_view));
        draw(PATTERN);
    }

    private ListView allVideos() {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Tab 1 of the pager is All videos. Its list is read from the fragment the adapter returns
        // for that position.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.video_list);
    }

    @Test
    public void aConfirmedPatternOpensTheListAndUnlocksItOnALaterVisit() {
        setPattern();
        assertEquals(activity.getString(R.string.private_folder_prompt_success), text(R.id.promt_view));
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        // An opaque background on the list's parent keeps the library screen underneath from
        // showing through the private list.
        assertEquals("covers the library", PixelFormat.OPAQUE, ((View) view(R.id.video_list).getParent()).getBackground().getOpacity());

        // On the second visit the pattern is already stored, so the title changes to the locked
        // prompt, and a wrong drawing leaves the list hidden.
        openPrivate();
        assertEquals(activity.getString(R.string.private_folder_locked), text(R.id.full_title_view));
        draw(OTHER);
        assertEquals(activity.getString(R.string.private_folder_wrong_password), text(R.id.promt_view));
        assertEquals(View.GONE, view(R.id.empty_view).getVisibility());
        draw(PATTERN);
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
    }

    @Test
    public void aDifferentConfirmationIsDrawnWrongAndClearedAfterTwoSeconds() {
        openPrivate();
        draw(PATTERN);
        draw(OTHER);
        assertEquals(activity.getString(R.string.private_folder_wrong_password), text(R.id.promt_view));
        // Three cells joined give OTHER.length - 1 = 2 painted lines. Their colour is kept so the
        // later successful drawing can be compared with it.
        assertEquals(OTHER.length - 1, paintedPattern().getLinePaintHistoryCount());
        int wrongColor = paintedPattern().getDrawnLine(0).paint.getColor();
        // After 1900 ms the wrong path is still painted, and 100 ms later (2000 ms in all) it is
        // gone. This pins the clearing delay to exactly two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(OTHER.length - 1, paintedPattern().getLinePaintHistoryCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, paintedPattern().getLinePaintHistoryCount());

        draw(PATTERN);
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        // A correct drawing paints its lines in a colour different from the one used for a wrong
        // drawing.
        assertNotEquals(wrongColor, paintedPattern().getDrawnLine(0).paint.getColor());
    }

    @Test
    public void aHiddenVideoIsListedPlaysOnATapAndIsRestoredToAllVideos() {
        // This hides Alpha.mp4 through the row's "more" popup: the loop clicks the popup entry
        // whose id is menu_hide.
        allVideos().getAdapter().getView(0, null, allVideos()).findViewById(R.id.btn_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.menu_hide) {
                menu.performItemClick(null, i, i);
            }
        }
        // The hide is not finished when the click returns, so this polls until the All videos list
        // is empty.
        TestSupport.waitUntil(() -> allVideos().getAdapter().getCount() == 0);

        setPattern();
        ListView list = (ListView) view(R.id.video_list);
        assertEquals(1, list.getAdapter().getCount());
        VideoItem hidden = (VideoItem) list.getAdapter().getItem(0);
        // The hidden copy keeps the original name with a leading dot.
        assertEquals(".Alpha.mp4", hidden.getTitle());
        // Tapped, then left before the player starts: nothing plays.
        list.performItemClick(null, 0, 0);
        // Back is pressed before the 400 ms start delay ends, so the delayed start is dropped and
        // no activity is recorded.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(activity).getNextStartedActivity());

        openPrivate();
        draw(PATTERN);
        list = (ListView) view(R.id.video_list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent played = shadowOf(activity).getNextStartedActivity();
        // The player's path is built from the item's folder and its dotted name: hidden.getPath()
        // + "/.Alpha.mp4".
        assertEquals(hidden.getPath() + "/.Alpha.mp4", played.getStringExtra("path"));

        // Restoring removes the row from the private list, brings back the undotted file in the
        // same folder and lists it again under All videos.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_restore).performClick();
        TestSupport.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        assertTrue(new File(hidden.getPath(), "Alpha.mp4").exists());
        assertEquals(1, allVideos().getAdapter().getCount());
        assertEquals("Alpha.mp4", ((VideoItem) allVideos().getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void theToolbarItemsResetThePatternAndShowTheInfo() {
        setPattern();
        // menu_collect asks for the current pattern first. Drawing it goes back to the
        // set-password step, and OTHER drawn twice becomes the new pattern.
        shadowOf(activity).clickMenuItem(R.id.menu_collect);
        assertEquals(activity.getString(R.string.private_folder_unlock_prompt), text(R.id.full_title_view));
        draw(PATTERN);
        assertEquals(activity.getString(R.string.private_folder_set_password), text(R.id.full_title_view));
        draw(OTHER);
        draw(OTHER);
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());

        openPrivate();
        // After the reset, the old PATTERN is wrong and only the new OTHER unlocks.
        draw(PATTERN);
        assertEquals(activity.getString(R.string.private_folder_wrong_password), text(R.id.promt_view));
        draw(OTHER);
        assertEquals(activity.getString(R.string.private_folder_prompt_success), text(R.id.promt_view));

        // menu_info shows its text in a Material snackbar, which is found by the library's
        // snackbar_text id once the looper has run.
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        TestSupport.idle();
        TextView info = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.check_version), info.getText().toString());
    }
}
