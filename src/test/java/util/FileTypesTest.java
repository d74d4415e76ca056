/*
 * Pins down FileTypes' name helpers by example under Robolectric: each test passes a few literal
 * names, paths or sizes to one static helper and asserts the exact flag or string it must return.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The name rules the scan, the browser, the row menu and the player rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTypesTest {

    @Test
    public void videoNamesByExtensionIgnoringCase() {
        assertTrue(FileTypes.isVideoFile("Holiday.MKV"));
        // A name already hidden by a leading dot still counts as a video by its extension.
        assertTrue(FileTypes.isVideoFile(".hidden.avi"));
        assertFalse(FileTypes.isVideoFile("notes.txt"));
        // A bare extension with no dot before it is not a video name.
        assertFalse(FileTypes.isVideoFile("mp4"));
    }

    @Test
    public void hiddenNameIsDotPrefixedAndEmptyWhenNothingToHide() {
        assertEquals(".clip.mp4", FileTypes.getHiddenName("clip.mp4"));
        // A name that is already hidden gives the empty string rather than a second dot, and so
        // does an empty name.
        assertEquals("", FileTypes.getHiddenName(".clip.mp4"));
        assertEquals("", FileTypes.getHiddenName(""));
    }

    @Test
    public void baseNameAndExtensionSplitAtTheLastDot() {
        assertEquals("clip", FileTypes.getBaseName("clip.mp4"));
        assertEquals("mp4", FileTypes.getExtension("clip.mp4"));
        // With two dots only the last one splits, so the base keeps its inner dot.
        assertEquals("my.trip", FileTypes.getBaseName("my.trip.mkv"));
        assertEquals("mkv", FileTypes.getExtension("my.trip.mkv"));
        assertEquals("clip", FileTypes.getBaseName("clip"));
        assertEquals("", FileTypes.getExtension("clip"));
    }

    @Test
    public void sizeTextPicksTheUnit() {
        assertEquals("512 B", FileTypes.formatSize(512));
        // 1536 / 1024 = 1.5, shown with two decimals; 512 is below 1024 and stays in whole bytes.
        assertEquals("1.50 KB", FileTypes.formatSize(1536));
        // 2 * 1024^3 = 2,147,483,648 is beyond int range, hence the long factor.
        assertEquals("2.00 GB", FileTypes.formatSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void networkPathsByScheme() {
        assertTrue(FileTypes.isNetworkPath("HTTPS://host/a.mp4"));
        assertTrue(FileTypes.isNetworkPath("rtsp://host/live"));
        assertFalse(FileTypes.isNetworkPath("/sdcard/Movies/clip.mp4"));
        // A null path gives false rather than an exception.
        assertFalse(FileTypes.isNetworkPath(null));
    }
}
