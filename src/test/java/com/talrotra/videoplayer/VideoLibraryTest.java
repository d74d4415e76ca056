/*
 * Robolectric tests for the video library screen: the scan and rescan, the folders, All videos and
 * recent tabs, search, and the actions of the row popup menu. Each test seeds three videos,
 * Alpha.mp4 and beta.mp4 in Movies and Clip.mp4 in DCIM/Camera, then builds MainActivity and waits
 * for its scan. The helpers read a tab's list through the pager adapter, inflate rows with
 * getView, and pick popup entries by menu id. Player starts pass through a 400 ms delay, which
 * startedPlayer advances past before it reads the recorded intent. The controller is kept so tests
 * can pause, resume or destroy the screen.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talrotra.videoplayer.activity.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import util.DatabaseHelper;
import util.FileCopier;

/** Scan, folders, all videos, search, recent and the row menu of the video library. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    private File movies;
    /**
     * Kept so tests can drive lifecycle steps, such as pausing and resuming to reload recent or
     * destroying before a delayed start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        movies = TestSupport.storageDir("Movies");
        TestSupport.makeVideo(movies, "Alpha.mp4", 60000);
        TestSupport.makeVideo(movies, "beta.mp4", 60000);
        // The third video sits in a second folder, so the folders tab has two rows.
        TestSupport.makeVideo(TestSupport.storageDir("DCIM/Camera"), "Clip.mp4", 30000);
        controller = TestSupport.startMain();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** The list of a library tab: 0 folders, 1 all videos, 2 recent. */
    private ListView list(int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.video_list);
    }

    private List<String> titles(int tab) {
        ListAdapter adapter = list(tab).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((VideoItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data. The row is
        // never attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // The position doubles as the item id for the click listener.
        list.performItemClick(row(list, position), position, position);
    }

    private void selectTab(int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
    }

    /** Lets the 400 ms delay after the interstitial gate pass and returns the player's intent. */
    private Intent startedPlayer() {
        // Idling first runs the click's pending work, which posts the start. The 400 ms advance
        // then lets that start run. Without a started activity, getComponent throws.
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the "more" menu of an All videos row and picks an item of its popup. */
    private void chooseFromRowMenu(int position, int itemId) {
        // The row's "more" button opens a popup window. Its content list is scanned, and every
        // entry whose id matches itemId is clicked.
        row(list(1), position).findViewById(R.id.btn_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        // The idle lets the action taken on the main looper finish before the test asserts.
        TestSupport.idle();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<VideoItem> privateRows() throws Exception {
        // This reads the database directly, so it also sees private rows that no visible list
        // shows.
        return DbUtils.create(activity).findAll(Selector.from(VideoItem.class).where("isPrivate", "=", true));
    }

    @Test
    public void firstStartScansAndTheFabRescansKeepingPrivateRows() throws Exception {
        // The order is case-sensitive: 'C' sorts before 'b', so Clip.mp4 comes between Alpha.mp4
        // and beta.mp4.
        assertEquals(List.of("Alpha.mp4", "Clip.mp4", "beta.mp4"), titles(1));
        assertEquals(2, list(0).getAdapter().getCount());
        assertEquals(0, list(2).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.scan_overlay).getVisibility());

        // A private row is saved with no file behind it, to check that a rescan keeps rows flagged
        // private.
        VideoItem hidden = new VideoItem();
        hidden.setPath(movies.getPath());
        hidden.setTitle(".hidden.mp4");
        hidden.setPrivate(true);
        DatabaseHelper.save(activity, hidden);
        // A file written after the first scan can only show up once the fab rescan runs.
        TestSupport.makeVideo(movies, "gamma.mp4", 1000);
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        TestSupport.waitUntil(() -> !TestSupport.library(activity).isScanning());
        assertEquals(List.of("Alpha.mp4", "Clip.mp4", "beta.mp4", "gamma.mp4"), titles(1));
        assertEquals(1, privateRows().size());
    }

    @Test
    public void folderShowsItsCountOpensItsVideosAndBackReturns() {
        ListView folders = list(0);
        // Row 1 of the folders tab is Movies, with its two videos counted in text2.
        View moviesRow = row(folders, 1);
        assertEquals("Movies", text(moviesRow, android.R.id.text1));
        assertEquals("2 videos", text(moviesRow, android.R.id.text2));
        // Tapping a folder swaps tab 0 to that folder's videos, and a second tap at position 1
        // then plays beta.mp4.
        tap(folders, 1);
        assertEquals(List.of("Alpha.mp4", "beta.mp4"), titles(0));

        tap(folders, 1);
        Intent intent = startedPlayer();
        assertEquals(new File(movies, "beta.mp4").getPath(), intent.getStringExtra("path"));
        assertEquals(1, intent.getIntExtra("index", -1));
        // The playlist holds only the opened folder's two videos, not all three.
        assertEquals(2, VideoPlayerActivity.playlist.size());

        // Back while a folder is open returns to the folder rows and opens no dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Movies", text(row(folders, 1), android.R.id.text1));
        assertEquals("back went to the folders, not to the exit dialog", null, ShadowDialog.getLatestDialog());

        // Tapped, then the screen is gone before the player starts: nothing plays.
        tap(folders, 1);
        tap(folders, 0);
        TestSupport.idle();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void allVideosRowShowsDetailsAndATapPlaysItWithTheListAsPlaylist() {
        // Row 2 of All videos is beta.mp4, after Alpha.mp4 and Clip.mp4 in the case-sensitive
        // order.
        View beta = row(list(1), 2);
        assertEquals("beta.mp4", text(beta, R.id.fileTitle));
        assertFalse(text(beta, R.id.fileDate).isEmpty());
        assertFalse(text(beta, R.id.fileSize).isEmpty());

        tap(list(1), 2);
        Intent intent = startedPlayer();
        assertEquals(new File(movies, "beta.mp4").getPath(), intent.getStringExtra("path"));
        assertEquals("beta.mp4", intent.getStringExtra("title"));
        assertEquals(2, intent.getIntExtra("index", -1));
        // A tap in All videos passes the whole list of three as the playlist, with the tapped
        // position as index.
        assertEquals(3, VideoPlayerActivity.playlist.size());
    }

    @Test
    public void searchFiltersByTitleIgnoringCaseAndCollapsingRestores() {
        selectTab(1);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ALP", true);
        assertEquals(List.of("Alpha.mp4"), titles(1));
        search.collapseActionView();
        assertEquals(3, titles(1).size());
    }

    @Test
    public void playedVideoShowsInRecentAndTheToolbarItemClearsIt() {
        // Positions 0 and 1 play Alpha.mp4 and then Clip.mp4, each in a player that is built and
        // torn down in turn.
        for (int position : new int[]{0, 1}) {
            tap(list(1), position);
            Robolectric.buildActivity(VideoPlayerActivity.class, startedPlayer()).setup().pause().stop().destroy();
        }
        // A pause and resume makes the screen reload the recent tab, which shows the last played
        // video first.
        controller.pause().resume();
        assertEquals("newest first", List.of("Clip.mp4", "Alpha.mp4"), titles(2));

        selectTab(2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_refresh).isVisible());
        // menu_refresh is visible on the recent tab, and choosing it empties the recent list.
        toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        assertEquals(0, list(2).getAdapter().getCount());
    }

    @Test
    public void rowMenuPlaysFromTheStartAndOpensSettings() {
        // Play from the row menu starts the player right away, so the intent is read without
        // advancing the 400 ms delay.
        chooseFromRowMenu(2, R.id.menu_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("beta.mp4", play.getStringExtra("title"));
        assertEquals(2, play.getIntExtra("index", -1));
        chooseFromRowMenu(2, R.id.menu_setting);
        // The settings entry opens the system's application details screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rowMenuRenameKeepsTheExtensionAndABlankNameDoesNothing() {
        // The rename dialog is filled with the name without its extension. A blank name such as
        // two spaces leaves every title as it was.
        chooseFromRowMenu(0, R.id.menu_rename);
        EditText input = latestAlert().findViewById(R.id.new_nick_name_et);
        assertEquals("Alpha", input.getText().toString());
        input.setText("  ");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(List.of("Alpha.mp4", "Clip.mp4", "beta.mp4"), titles(1));

        chooseFromRowMenu(0, R.id.menu_rename);
        ((EditText) latestAlert().findViewById(R.id.new_nick_name_et)).setText("Zeta");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // "Zeta" keeps the .mp4 extension and sorts after Clip.mp4 but before beta.mp4, because
        // 'Z' comes before 'b'.
        assertEquals(List.of("Clip.mp4", "Zeta.mp4", "beta.mp4"), titles(1));
        assertTrue(new File(movies, "Zeta.mp4").exists());
    }

    @Test
    public void rowMenuDeletesAfterTheConfirmAndHidesIntoThePrivateList() throws Exception {
        chooseFromRowMenu(0, R.id.menu_delete);
        TextView message = latestAlert().findViewById(android.R.id.message);
        // The delete confirmation names the file, and the file is only removed once the positive
        // button is pressed.
        assertTrue(message.getText().toString().contains("Alpha.mp4"));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(List.of("Clip.mp4", "beta.mp4"), titles(1));
        assertFalse(new File(movies, "Alpha.mp4").exists());

        // After the delete the list is Clip.mp4 and beta.mp4, so row 1 is beta.mp4. The hide
        // completes asynchronously, hence the wait.
        chooseFromRowMenu(1, R.id.menu_hide);
        TestSupport.waitUntil(() -> titles(1).size() == 1);
        assertFalse(new File(movies, "beta.mp4").exists());
        List<VideoItem> hidden = privateRows();
        assertEquals(1, hidden.size());
        // The hidden row's folder and title point to the copied file, while the original beta.mp4
        // is gone.
        assertTrue(new File(hidden.get(0).getPath(), hidden.get(0).getTitle()).exists());
    }

    @Test
    public void aHideThatCannotCopyKeepsTheVideoAndSaysSo() {
        String failed = activity.getString(R.string.hide_video_failed);
        View loading = activity.findViewById(R.id.loadingOverlay);
        // A folder in the hidden folder under the new name: the copy fails.
        assertTrue(new File(FileCopier.getHiddenDir(), ".Alpha.mp4").mkdir());
        chooseFromRowMenu(0, R.id.menu_hide);
        // The copy fails off the main thread, so the failure toast is polled for. The original
        // file and all rows stay, and the loading overlay is hidden again.
        TestSupport.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(movies, "Alpha.mp4").exists());
        assertEquals(List.of("Alpha.mp4", "Clip.mp4", "beta.mp4"), titles(1));
        assertEquals(View.GONE, loading.getVisibility());

        // The file is gone while its row stays: the copy cannot start.
        ShadowToast.reset();
        assertTrue(new File(movies, "beta.mp4").delete());
        // Row 2 is still beta.mp4 although its file was deleted. The failure toast appears without
        // any wait, and the overlay stays hidden.
        chooseFromRowMenu(2, R.id.menu_hide);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
    }
}
