/*
 * Builds a plain single-line TextView in code for each playlist entry and recycles it across
 * positions. The shared click listener goes on a row once, when it is created; the position tag
 * and the playing mark are rewritten on every bind, so a recycled row never keeps the state of its
 * last position.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.bean.VideoItem;

import java.util.List;

/**
 * Playlist rows of the player's controller: one title per video, the one playing marked. Each row
 * is tagged R.id.index with its position and hands its clicks to the given listener.
 */
public class VideoListAdapter extends BaseAdapter {

    Context context;

    List<VideoItem> items;

    /**
     * Position of the playing video, read again on each bind.
     */
    int current;

    View.OnClickListener clickListener;

    public VideoListAdapter(Context ctx, List<VideoItem> videoItems, int current, View.OnClickListener listener) {

        this.context = ctx;

        this.items = videoItems;

        this.current = current;

        this.clickListener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView row = (TextView) convertView;

        if (row == null) {

            row = new TextView(context);
            // These padding values are pixels.
            row.setPadding(24, 16, 24, 16);
            row.setSingleLine(true);
            row.setOnClickListener(clickListener);
        }

        // Only the row at current gets the highlight colour and bold; every other row is reset to
        // white and normal.
        boolean playing = position == current;

        row.setText(items.get(position).getTitle());
        row.setTextColor(playing ? Color.rgb(255, 193, 7) : Color.WHITE);
        row.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        row.setTag(R.id.index, position);

        return row;
    }
}
