package util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Rules on file names, sizes and paths, and the look-ups that turn a content URI into a file path.
 */
public class FileTypes {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "mkv", "avi", "flv", "f4v", "wmv", "asf", "mov", "rm",
            "rmvb", "mpg", "mpeg", "ts", "m2ts", "mts", "vob", "webm", "ogv", "divx"));

    private static final String[] NETWORK_SCHEMES = {"http://", "https://", "rtsp://", "rtmp://", "mms://"};

    /** By the extension, case-insensitive: "Clip.MP4" is a video. */
    public static boolean isVideoFile(String name) {
        return VIDEO_EXTENSIONS.contains(getExtension(name).toLowerCase(Locale.US));
    }

    public static boolean isVideoFile(File file) {
        return file.isFile() && isVideoFile(file.getName());
    }

    /** The name a hidden video gets, "." first; empty when there is nothing to hide. */
    public static String getHiddenName(String title) {
        if (title == null || title.isEmpty() || title.startsWith(".")) {
            return "";
        }
        return "." + title;
    }

    /** A video file whose name is hidden: the file-system scan marks it private. */
    public static boolean isPrivateVideoFile(File file) {
        return file.getName().startsWith(".") && isVideoFile(file);
    }

    /** "clip.mp4" gives "clip"; a name without a dot is its own base name. */
    public static String getBaseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** "clip.mp4" gives "mp4"; a name without a dot has none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** 512 gives "512 B", 1536 gives "1.50 KB", then MB and GB. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static boolean isNetworkPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String scheme : NETWORK_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /** The _data column of the first row the query gives, else null. */
    public static String getDataColumn(Context ctx, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Writes the frame as a JPEG file in dir and returns its path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String dir) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        folder.mkdirs();
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new java.util.Date()) + ".jpg";
        File file = new File(folder, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return file.getAbsolutePath();
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }
}
