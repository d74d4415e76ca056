/*
 * Stand-in for Android's media provider (the host's MediaStore, authority "media"), which
 * Robolectric does not have. A small working replacement over SQLite with the video columns this
 * app reads and writes. Only the tests and the README's start register it
 * (Robolectric.setupContentProvider); the manifest does not.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER, _data TEXT,"
                        + " date_modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Narrows the selection to the URI's volume ("external" or "internal") and, if given, row id. */
    private String where(Uri uri, String selection) {
        String where = uri.getPathSegments().size() > 3 ? "volume = ? AND _id = ?" : "volume = ?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    /** The volume and id values first, then the caller's. */
    private String[] args(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<String>();
        args.add(segments.get(0));
        if (segments.size() > 3) {
            args.add(segments.get(3));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("video", projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("video", null, row));
    }

    /** A new _display_name renames the file in its folder and moves _data with it. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = values.getAsString("_display_name");
        if (name != null) {
            Cursor c = db.query("video", new String[]{"_id", "_data"}, where(uri, selection), args(uri, selectionArgs),
                    null, null, null);
            try {
                while (c.moveToNext()) {
                    File file = new File(c.getString(1));
                    File renamed = new File(file.getParentFile(), name);
                    if (!file.renameTo(renamed)) {
                        return 0;
                    }
                    ContentValues data = new ContentValues();
                    data.put("_data", renamed.getPath());
                    db.update("video", data, "_id = ?", new String[]{c.getString(0)});
                }
            } finally {
                c.close();
            }
        }
        return db.update("video", values, where(uri, selection), args(uri, selectionArgs));
    }

    /** Removes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("video", new String[]{"_data"}, where(uri, selection), args(uri, selectionArgs), null, null, null);
        try {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        } finally {
            c.close();
        }
        return db.delete("video", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }
}
