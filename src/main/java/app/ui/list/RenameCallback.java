package app.ui.list;

import android.net.Uri;

import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import util.PermissionCallback;

class RenameCallback implements PermissionCallback {
    final Uri uri;
    final VideoItem item;
    final String newTitle;
    final String destDir;
    final LibraryVideoAdapter adapter;
    boolean copied;

    RenameCallback(LibraryVideoAdapter adapter, Uri mediaUri, VideoItem item, String newTitle, String destDir) {
        this.adapter = adapter;
        this.uri = mediaUri;
        this.item = item;
        this.newTitle = newTitle;
        this.destDir = destDir;
    }

    /**
     * Passed to FileCopier.copy() as its completion callback; hasPermission tells whether the copy
     * was made. runOnUiThread() puts the adapter and toast work on the UI thread.
     */
    @Override
    public void onPermissionResult(boolean hasPermission) {
        copied = hasPermission;
        ((MainActivity) adapter.context).runOnUiThread(new RenameRunnable(this));
    }
}
