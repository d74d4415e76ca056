package app.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.list.LibraryVideoAdapter;
import util.PlaybackLauncher;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.InterstitialAdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Folders tab of the video library: one row per folder with its video count. A tap on a folder
 * shows its videos; a tap on a video plays it after the interstitial gate, with the folder's
 * videos as playlist. setVideosByFolder may be called before the view exists.
 */
public class FolderListFragment extends Fragment {
    HashMap<String, List<VideoItem>> videosByFolder = new HashMap<String, List<VideoItem>>();
    List<String> folders = new ArrayList<String>();
    /** The folder whose videos are shown, or null while the folder rows are shown. */
    String openFolder = null;
    ListView listView;
    View emptyView;
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list2, null);
        listView = (ListView) view.findViewById(R.id.video_list);
        emptyView = view.findViewById(R.id.empty_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                if (openFolder == null) {
                    openFolder = folders.get(position);
                    showList();
                    return;
                }
                final List<VideoItem> videos = videosByFolder.get(openFolder);
                InterstitialAdManager.showAd(getActivity(), new InterstitialAdManager.AdCallback() {
                    @Override
                    public void onResult(int code) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A fragment left during the ad or the delay has no context: nothing is played.
                                if (getContext() == null) {
                                    return;
                                }
                                VideoPlayerActivity.playlist = videos;
                                PlaybackLauncher.playVideo(getContext(), videos.get(position), position);
                            }
                        }, 400L);
                    }
                });
            }
        });
        showList();
        return view;
    }

    public void setVideosByFolder(HashMap<String, List<VideoItem>> videosByFolder) {
        this.videosByFolder = videosByFolder;
        showList();
    }

    /** Returns to the folder rows; true when a folder was open. */
    public boolean backToFolders() {
        if (openFolder == null) {
            return false;
        }
        openFolder = null;
        showList();
        return true;
    }

    private void showList() {
        if (listView == null) {
            return;
        }
        emptyView.setVisibility(videosByFolder.isEmpty() ? View.VISIBLE : View.GONE);
        if (openFolder != null && videosByFolder.containsKey(openFolder)) {
            // A change made through a row's menu reloads every tab, as in VideoListFragment.
            listView.setAdapter(new LibraryVideoAdapter(getActivity(), videosByFolder.get(openFolder), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        ((MainActivity) getActivity()).refreshLibrary();
                    }
                }
            }));
            return;
        }
        openFolder = null;
        folders = new ArrayList<String>(videosByFolder.keySet());
        Collections.sort(folders);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                String folder = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(new File(folder).getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.folder_count, videosByFolder.get(folder).size()));
                return row;
            }
        });
    }
}
