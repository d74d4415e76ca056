/*
 * Drives the drawer's storage browser and network-stream sections of MainActivity. The browser
 * test builds a temporary tree of videos, hidden entries and text files and walks into it from the
 * root by clicking rows. It checks filtering, case-insensitive order, folder counts, Back and
 * "..", playback intents, and how the picker treats a Downloads document and a file URI. The
 * stream test covers the start button's enablement, trimming, newest-first order, replay from the
 * list, and deletion that persists in the database. The helpers read FileEntry names from the
 * ListView's adapter and drain the looper after each click.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.StreamItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.FileEntry;
import util.DatabaseHelper;

/** The storage browser and network streams, from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserAndStreamTest {
    /**
     * JUnit gives each test a fresh folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        activity = TestSupport.startMain().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Selects a drawer item as a tap would, then drains the looper so the section's fragment is
     * committed before the test looks for its views.
     */
    private void openSection(int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        TestSupport.idle();
    }

    /**
     * Reads names from the adapter and not from child views, so rows that are off screen are
     * counted too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileEntry) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * When the entry is missing, the assertion message lists the names that are present; the
     * position is passed as the row id as well.
     */
    private static void click(ListView list, String name) {
        int position = names(list).indexOf(name);
        assertTrue(name + " not in " + names(list), position >= 0);
        list.performItemClick(null, position, position);
        TestSupport.idle();
    }

    /**
     * Binds a row through getView with no recycled view, so the text comes from the adapter's data
     * even for a row that is not on screen.
     */
    private static String rowText(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertVideoChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
    }

    @Test
    public void storageBrowserListsVisibleVideosOpensGoesUpPicksAndPlays() throws Exception {
        // getCanonicalFile resolves links in the temp path, so the parts clicked from the root
        // below name real directories and match the path the browser shows.
        File top = tmp.newFolder("videos").getCanonicalFile();
        File movies = new File(top, "movies");
        new File(top, ".secret").mkdir();
        new File(top, "texts").mkdir();
        movies.mkdir();
        // The assertions below expect the top level to show only c.avi and movies, dropping
        // .secret, texts and readme.txt. Inside movies only a.mp4 and B.MKV remain, so the
        // upper-case extension still counts as a video while notes.txt and .hidden.mp4 are left
        // out.
        for (String name : new String[]{"movies/a.mp4", "movies/B.MKV", "movies/notes.txt", "movies/.hidden.mp4",
                ".secret/x.mp4", "texts/readme.txt", "c.avi", "readme.txt"}) {
            assertTrue(new File(top, name).createNewFile());
        }
        openSection(R.id.nav_sdcard);
        ListView list = activity.findViewById(R.id.file_list_view);
        // An opaque background on the list's parent means the section hides the library beneath
        // it.
        assertEquals("covers the library", PixelFormat.OPAQUE, ((View) list.getParent()).getBackground().getOpacity());
        // No storage root exists on the host, so the browser starts at "/": walk down to the tree.
        for (String part : top.getPath().substring(1).split("/")) {
            click(list, part);
        }
        TextView path = activity.findViewById(R.id.current_path_view);
        assertEquals(top.getPath(), path.getText().toString());
        // ".." leads the list. Entries are ordered ignoring case: a.mp4 comes before B.MKV,
        // although plain string order would put B first.
        List<String> topNames = Arrays.asList("..", "c.avi", "movies");
        assertEquals(topNames, names(list));
        // Row 2 is movies, which counts its two visible videos out of its four files.
        assertEquals("(2)", rowText(list, 2, R.id.fileCount));

        click(list, "movies");
        assertEquals(Arrays.asList("..", "a.mp4", "B.MKV"), names(list));
        // Back in a subfolder returns to its parent inside the browser; the section itself stays
        // as the one back-stack entry.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(topNames, names(list));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // ".." leads back to the parent just as Back does.
        click(list, "movies");
        click(list, "..");
        assertEquals(topNames, names(list));

        // Clicking a video row starts VideoPlayerActivity with the file's absolute path in the
        // path extra.
        click(list, "c.avi");
        Intent play = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(top, "c.avi").getPath(), play.getStringExtra("path"));

        // The select-file button opens the same video picker as the list entry.
        activity.findViewById(R.id.select_file_button).performClick();
        assertVideoChooser(shadowOf(activity).getNextStartedActivityForResult().intent);
        // ".." from "/" leads to the root list, which ends with the picker entry.
        while (names(list).get(0).equals("..")) {
            click(list, "..");
        }
        assertEquals("Open file from ..", names(list).get(names(list).size() - 1));
        click(list, "Open file from ..");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertVideoChooser(picker);
        // A picked Downloads document whose id is no number names no file: nothing plays.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        // Registering a provider that answers the documents-provider interface is what lets
        // isDocumentUri accept this authority.
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(downloads.packageName, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Uri document = DocumentsContract.buildDocumentUri(downloads.authority, "msf:12");
        assertTrue(DocumentsContract.isDocumentUri(activity, document));
        // Clearing earlier intents means the null check below sees only what the picked result
        // triggered.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        assertNull(nextStarted());
        click(list, "Open file from ..");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // A plain file URI maps directly to its path and plays.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(top, "c.avi"))));
        assertEquals(new File(top, "c.avi").getPath(), nextStarted().getStringExtra("path"));
    }

    @Test
    public void streamUrlIsSavedListedFirstPlayedReplayedAndDeleted() {
        openSection(R.id.nav_stream);
        EditText url = activity.findViewById(R.id.url_input);
        TextView start = activity.findViewById(R.id.start_button);
        ListView list = activity.findViewById(R.id.stream_list);
        assertEquals("covers the library", PixelFormat.OPAQUE, ((View) list.getParent()).getBackground().getOpacity());
        // Whitespace-only input keeps the start button disabled.
        url.setText("   ");
        assertFalse(start.isEnabled());
        // Each URL is trimmed before it is played, and the trimmed URL is also used as the title.
        for (String stream : new String[]{"http://streams.test/old.m3u8", " rtsp://streams.test/live "}) {
            url.setText(stream);
            assertTrue(start.isEnabled());
            start.performClick();
            Intent play = nextStarted();
            assertEquals(stream.trim(), play.getStringExtra("path"));
            assertEquals(stream.trim(), play.getStringExtra("title"));
        }
        // The later stream is listed first and both are stored, so row 0 is the rtsp one and the
        // http one is row 1.
        assertEquals("rtsp://streams.test/live", ((StreamItem) list.getAdapter().getItem(0)).getPath());
        assertEquals(2, DatabaseHelper.getStreamItems(activity).size());

        list.performItemClick(null, 1, 1);
        assertEquals("http://streams.test/old.m3u8", nextStarted().getStringExtra("path"));

        // Deleting through a freshly bound row's button removes the item from the adapter;
        // reopening the section reloads it from storage and still shows a single item.
        list.getAdapter().getView(1, null, list).findViewById(R.id.streamDelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        openSection(R.id.nav_stream);
        list = activity.findViewById(R.id.stream_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("rtsp://streams.test/live", rowText(list, 0, R.id.streamPath));
    }
}
