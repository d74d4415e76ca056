package app.ui.list;

import android.widget.Toast;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.MainActivity;

import util.DatabaseHelper;

class RenameRunnable implements Runnable {
    final RenameCallback callback;

    RenameRunnable(RenameCallback renameCallback) {
        this.callback = renameCallback;
    }

    @Override
    public void run() {
        Toast toast;
        // Deletes the original media row only once the copy was made. On success, the item now
        // points at the copy: its path becomes destDir and its title becomes newTitle. It is
        // marked private and leaves the visible list.
        int ret = !callback.copied ? 0 : callback.adapter.context.getContentResolver().delete(callback.uri, null, null);
        if (ret > 0) { // delete success.
            callback.item.setTitle(callback.newTitle);
            callback.item.setPrivate(true);
            callback.item.setPlayPosition(0);
            callback.item.setPath(callback.destDir);
            DatabaseHelper.updateVideo(callback.adapter.context, callback.item);
            callback.adapter.items.remove(callback.item);
            callback.adapter.notifyDataSetChanged();
            callback.adapter.handler.sendEmptyMessage(0);
            toast = Toast.makeText(callback.adapter.context, R.string.hide_video_success, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(callback.adapter.context, R.string.hide_video_failed, Toast.LENGTH_LONG);
        }

        // A toast is shown and the loading indicator is hidden in both outcomes, ending what
        // renameWithCopy() started.
        toast.show();
        ((MainActivity) callback.adapter.context).setLoadingVisible(false);
    }
}
