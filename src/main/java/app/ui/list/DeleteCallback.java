/*
 * Holds the media-store uri and id of a refused delete; when MainActivity reports a granted
 * permission it repeats the adapter's delete for the listener's item, and does nothing on denial.
 */
package app.ui.list;

import android.net.Uri;

import util.PermissionCallback;

class DeleteCallback implements PermissionCallback {
    final DeleteClickListener listener;

    final Uri uri;

    final Long mediaId;

    DeleteCallback(DeleteClickListener listener, Uri uri, Long mediaId) {
        this.listener = listener;
        this.uri = uri;
        this.mediaId = mediaId;
    }

    public void onPermissionResult(boolean hasPermission) { // android10回调.
        if (hasPermission) {
            this.listener.adapter.deleteVideo(this.uri, this.mediaId, this.listener.item);
        }
    }
}
