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
        RenameCallback renameCallback = this.callback;
        Toast toast;
        // Deletes the original media row only once the copy was made. On success, the item now
        // points at the copy: its path becomes destDir and its title becomes newTitle. It is
        // marked private and leaves the visible list.
        int ret = !renameCallback.copied ? 0 : renameCallback.adapter.context.getContentResolver().delete(renameCallback.uri, null, null);
        if (ret > 0) { // delete success.
            renameCallback.item.setTitle(renameCallback.newTitle);
            renameCallback.item.setPrivate(true);
            renameCallback.item.setPlayPosition(0);
            renameCallback.item.setPath(renameCallback.destDir);
            DatabaseHelper.updateVideo(renameCallback.adapter.context, renameCallback.item);
            renameCallback.adapter.items.remove(renameCallback.item);
            renameCallback.adapter.notifyDataSetChanged();
            renameCallback.adapter.handler.sendEmptyMessage(0);
            toast = Toast.makeText(renameCallback.adapter.context, R.string.hide_video_success, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(renameCallback.adapter.context, R.string.hide_video_failed, Toast.LENGTH_LONG);
        }

        // A toast is shown and the loading indicator is hidden in both outcomes, ending what
        // renameWithCopy() started.
        toast.show();
        ((MainActivity) renameCallback.adapter.context).setLoadingVisible(false);
    }
}
