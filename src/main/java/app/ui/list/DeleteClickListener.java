/*
 * Handles the positive button of the delete confirmation for one VideoItem. On Android 10 and
 * later it finds the video's media-store id by its full path and deletes it through the adapter.
 * If the media store refuses with a RecoverableSecurityException, it stores a DeleteCallback on
 * MainActivity and launches the system consent screen. The callback then repeats the delete when
 * access is granted. On older versions it deletes the file itself, then removes the database
 * record and the list entry.
 */
package app.ui.list;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import java.io.File;

import util.DatabaseHelper;
import util.PermissionCallback;

class DeleteClickListener implements DialogInterface.OnClickListener {
    /**
     * Read by DeleteCallback so a retried delete acts on the same item.
     */
    final VideoItem item;

    final LibraryVideoAdapter adapter;

    DeleteClickListener(final LibraryVideoAdapter adapter, final VideoItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android10及以上版本.
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // 1.comparison the selected video information.
                String path = item.getPath() + "/" + item.getTitle();
                Long mediaId = adapter.findMediaId(uri, path);
                // A null id from the external store triggers a second lookup in the internal
                // store; if both miss, nothing is deleted and no message is shown.
                if (mediaId == null) {
                    uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                    mediaId = adapter.findMediaId(uri, path);
                }
                // 2.如果在media store中存在，则进行android10删除.
                if (mediaId != null) {
                    try {
                        adapter.deleteVideo(uri, mediaId, item);
                    } catch (SecurityException securityException) {
                        // The callback is registered before the consent intent starts, with the
                        // same uri and id found above, so the result can be routed back to this
                        // delete.
                        if (securityException instanceof RecoverableSecurityException) { // android10
                            // 注册回调事件.
                            PermissionCallback permissionCallback = new DeleteCallback(this, uri, mediaId);
                            ((MainActivity) adapter.context).setPendingResultCallback(permissionCallback);
                            // 再次请求用户授予权限.
                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                            ((Activity) adapter.context).startIntentSenderForResult(recoverableSecurityException.getUserAction().getActionIntent().getIntentSender(),
                                    2001,
                                    null, 0, 0, 0);
                        }
                    }
                }
            } else { // version < android10.Build.VERSION_CODES.Q
                // delete by file.
                String oldPath = item.getPath() + "/" + item.getTitle();
                File file = new File(oldPath);
                // The database record, list entry and handler message are removed or sent whether
                // or not the file existed or its delete succeeded.
                if (file.canRead() && file.exists()) {
                    file.delete();
                }
                DatabaseHelper.deleteVideo(adapter.context, item);
                adapter.items.remove(item);
                adapter.notifyDataSetChanged();
                adapter.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Any exception, including a consent screen that cannot be launched, is only printed.
            e.printStackTrace();
        }
    }
}
