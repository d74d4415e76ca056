/*
 * Binds private videos to rows of thumbnail, title and restore button, and restores one when its
 * button is tapped. One listener serves all rows: getView stores the row's position in the
 * button's tag and the listener reads it back. A restore renames the file, saves the item through
 * DatabaseHelper and removes it from the caller's own list before redrawing.
 */
package app.ui.list;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.bean.VideoItem;

import java.io.File;
import java.util.List;

import util.DatabaseHelper;

/**
 * Private videos, each row with a button that restores the video: its file loses the hidden "."
 * prefix, its row is saved as not private and leaves the list, and message 0 goes to handler.
 */
public class PrivateVideoAdapter extends BaseAdapter {

    private final Activity activity;

    /**
     * Held by reference: restores remove from it, which shifts the positions of later rows.
     */
    private final List<VideoItem> items;

    private final Handler handler;

    public PrivateVideoAdapter(Activity activity, List<VideoItem> videoItems, Handler handler) {
        this.activity = activity;
        this.items = videoItems;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a row above is restored.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_row_private_video, parent, false);
            holder = new PrivateViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.titleText = (TextView) convertView.findViewById(R.id.fileTitle);
            holder.restoreButton = convertView.findViewById(R.id.btn_restore);
            // Attached only on inflation; a recycled row keeps it and only the tag changes.
            holder.restoreButton.setOnClickListener(restoreClickListener);
            convertView.setTag(holder);
        } else {
            holder = (PrivateViewHolder) convertView.getTag();
        }

        // The tag is reset on every bind so that a recycled row restores the video it shows.
        holder.restoreButton.setTag(position);
        VideoItem item = items.get(position);
        // Loads the full path, folder and name joined by "/", with icon_empty while loading or on
        // error.
        Glide.with(activity).load(item.getPath() + "/" + item.getTitle()).centerCrop().placeholder(R.mipmap.icon_empty).error(R.mipmap.icon_empty).into(holder.thumbnail);
        holder.titleText.setText(item.getTitle());
        return convertView;
    }

    private class PrivateViewHolder {
        ImageView thumbnail;
        TextView titleText;
        View restoreButton;
    }

    /**
     * An existing file with the plain name is never overwritten.
     */
    private final View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoItem item = items.get((Integer) v.getTag());
            File hiddenFile = new File(item.getPath(), item.getTitle());
            // Drops only the first character: ".clip.mp4" becomes "clip.mp4".
            File plainFile = new File(item.getPath(), item.getTitle().substring(1));
            // exists() comes first, so no rename is tried when the plain name is taken; on either
            // failure the item, database and list stay as they were.
            if (!plainFile.exists() && hiddenFile.renameTo(plainFile)) {
                item.setTitle(plainFile.getName());
                item.setPrivate(false);
                // The title and flag change first so the saved row names the renamed file.
                DatabaseHelper.updateVideo(activity, item);
                items.remove(item);
                notifyDataSetChanged();
                handler.sendEmptyMessage(0);
            } else {
                Toast.makeText(activity, R.string.private_folder_restore_failed, Toast.LENGTH_LONG).show();
            }
        }
    };
}
