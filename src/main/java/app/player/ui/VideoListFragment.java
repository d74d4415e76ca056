/*
 * Shows one list of videos in a ListView and sends taps to VideoItemClickListener, whose delayed
 * playback reads this fragment's videos field and handler. The library fragment pushes lists in
 * with setVideos, before or after the view exists. Only views that already exist are updated, and
 * setupList later picks up whichever list is current.
 */
package app.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ui.list.LibraryVideoAdapter;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment {
	List<VideoItem> videos = new ArrayList<VideoItem>();
	View emptyView;
	LibraryVideoAdapter adapter;
	int lastScrollY = 0;

	private void setupList(View parent) {
		ListView videoList = (ListView) parent.findViewById(R.id.video_list);

		emptyView = parent.findViewById(R.id.empty_view);

		adapter = new LibraryVideoAdapter(getActivity(), videos,new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					((MainActivity) getActivity()).refreshLibrary();
				}
			}

		});

		videoList.setAdapter(adapter);

		videoList.setOnItemClickListener(new VideoItemClickListener(this));

		videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A rising firstVisibleItem means scrolling down, which hides the floating button,
				// and a falling one shows it. Equal values leave it as it is.
				if (lastScrollY < firstVisibleItem) {
					((MainActivity) getActivity()).updateFabVisibility(false);
				} else if (lastScrollY > firstVisibleItem) {
					((MainActivity) getActivity()).updateFabVisibility(true);
				}
				lastScrollY = firstVisibleItem;
			}
		});

		if (videos.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_list2, null);
		setupList(view);
		return view;
	}

	/**
	 * The list is stored by reference, not copied, so later changes the caller makes to it are
	 * what the adapter and playback see.
	 */
	public void setVideos(List<VideoItem> videos) {
		this.videos = videos;
		if (adapter != null) {
			adapter.setItems(videos);
		}
		if (emptyView != null) {
			if (this.videos.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
    Handler handler=new Handler();
}
