/*
 * Lets the user type a stream address, store it and play it, and lists the stored streams so a tap
 * replays one. onCreateView binds the views before setupAdapter creates the adapter from
 * DatabaseHelper; the listeners read streamAdapter only when clicked, so that order works. Both
 * play paths clear the static VideoPlayerActivity.playlist before PlaybackLauncher.playStream, so
 * a single stream starts with no playlist.
 */
package app.player.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ui.list.StreamListAdapter;
import util.DatabaseHelper;
import util.PlaybackLauncher;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.StreamItem;

public class StreamInputFragment extends Fragment {
    Button addButton;
    StreamListAdapter streamAdapter;
    ListView streamList;
    EditText urlInput;

    private void setupAdapter() {
        // The saved streams are read from DatabaseHelper each time the view is created.
        this.streamAdapter = new StreamListAdapter(getContext(), DatabaseHelper.getStreamItems(getContext()));
        this.streamList.setAdapter(this.streamAdapter);
    }

    private void bindViews(View v) {
        v.findViewById(R.id.get_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.streamList = (ListView) v.findViewById(R.id.stream_list);
        this.streamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // Cleared because PlayRunnable leaves the private video list in this shared field.
                VideoPlayerActivity.playlist = null;
                StreamItem playerItem = (StreamItem) StreamInputFragment.this.streamAdapter.getItem(position);
                PlaybackLauncher.playStream(StreamInputFragment.this.getContext(), playerItem);
            }
        });
        this.urlInput = (EditText) v.findViewById(R.id.url_input);
        this.urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the add button only while the trimmed text is non-empty, and switches
                // its background between the active and inactive colors. Spaces alone keep it
                // disabled. addButton is assigned below but is read only when the text changes.
                if (s.toString().trim().length() > 0) {
                    StreamInputFragment.this.addButton.setEnabled(true);
                    StreamInputFragment.this.addButton.setBackgroundResource(R.color.color_active);
                    return;
                }
                StreamInputFragment.this.addButton.setEnabled(false);
                StreamInputFragment.this.addButton.setBackgroundResource(R.color.color_inactive);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.addButton = (Button) v.findViewById(R.id.start_button);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed again, so an empty address does nothing even if the button was enabled.
                String path = StreamInputFragment.this.urlInput.getText().toString().trim();
                if (!path.equals("")) {
                    StreamItem item = new StreamItem();
                    item.setPath(path);
                    // The new item is saved to the database, appended to the shown list and played
                    // at once.
                    DatabaseHelper.saveStreamItem(StreamInputFragment.this.getContext(), item);
                    StreamInputFragment.this.streamAdapter.addItem(item);
                    VideoPlayerActivity.playlist = null;
                    PlaybackLauncher.playStream(StreamInputFragment.this.getContext(), item);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_input, null);
        bindViews(view);
        setupAdapter();
        return view;
    }
}
