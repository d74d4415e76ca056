/*
 * Builds the video library screen: three tabs (folders, all videos, recent) fed from a database
 * table of VideoItem rows. A background scan either queries the MediaStore (Android 10 and later)
 * or walks the file system, fills scannedVideos, writes them to the database, and posts progress
 * and completion messages to scanHandler. Completion calls refreshAll, which reloads both lists,
 * groups all videos by folder and hands them to the tab fragments. Play position and recent date
 * carry over a rescan through indexByKey, which is built from recentVideos before the thread
 * starts. A native ad loads into a container at most every two minutes.
 */
package app.player.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.DatabaseHelper;
import util.FileTypes;
import util.PreferenceUtil;

public class VideoLibraryFragment extends Fragment {

	/**
	 * Directory paths that scanDirectory skips by exact match on the absolute path. A skipped
	 * directory is never entered, so its children are never reached either.
	 */
	private static Set<String> excludedPaths = new HashSet<String>(
			Arrays.asList("/sys", "/proc", "/etc", "/firmware", "/tmp",
					"/acct", "/storage_int"));

	/**
	 * Counts progress messages whose path has at most five slash-separated parts, so deep
	 * directories do not move the bar. For example, "/storage/emulated/0" splits into "", storage,
	 * emulated and 0, which is 4 parts and counts. Status lines without any slash count as 1 part.
	 */
	int scannedCount = 0;
	TabLayout tabLayout;
	ViewPager viewPager;
	TabPagerAdapter pagerAdapter;
	View loadingView;
	View scanOverlay;
	ProgressBar progressBar;
	TextView statusText;
	/**
	 * Set in startScan and cleared only by the completion message, so it blocks a second scan for
	 * the whole run, including the database save.
	 */
	boolean scanning = false;
	/**
	 * Wall-clock time of the last native-ad request. It is reset to 0 in onCreateView so that each
	 * new view makes a request.
	 */
	long lastAdTime = 0;
	private FrameLayout adContainer = null;
	private NativeAd nativeAd = null;

	/**
	 * Replaced by reference in reloadAll, not refilled. The tab fragments hold whichever list
	 * object was last passed to them.
	 */
	List<VideoItem> allVideos = new ArrayList<VideoItem>();
	/**
	 * Filled by the scan thread and emptied after a successful save. startScan also clears it
	 * before the thread starts.
	 */
	List<VideoItem> scannedVideos = new ArrayList<VideoItem>();
	List<VideoItem> recentVideos = new ArrayList<VideoItem>();
	List<VideoItem> filteredVideos = new ArrayList<VideoItem>();
	HashMap<String, List<VideoItem>> videosByFolder =
			new HashMap<String, List<VideoItem>>();

	/**
	 * Maps "folder/title" to that video's index in recentVideos. A rescanned file with the same
	 * key takes the old play position and recent date. startScan builds it, the scan thread reads
	 * it, and it is cleared when the thread ends.
	 */
	HashMap<String, Integer> indexByKey = new HashMap<String, Integer>();

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
	 * scan threads only post messages here, so views are changed on that thread. Code 1001 carries
	 * a status path and code 1002 signals completion.
	 */
	Handler scanHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				String path = msg.getData().getString("path");
				// Example: "/storage/emulated/0/Movies" has 5 parts and counts, while
				// "/storage/emulated/0/Movies/a" has 6 and does not.
				if (path != null && path.split("/").length <= 5)
					scannedCount++;
				statusText.setText(path);
				// During scanning the bar never passes 189. Only the completion case sets 200.
				if (scannedCount < 190)
					progressBar.setProgress(scannedCount);
				break;
			// Runs after the scan thread has finished its database writes, so refreshAll reads the
			// new rows.
			case 1002:
				scanning = false;
				progressBar.setProgress(200);
				scanOverlay.setVisibility(View.GONE);
				setLoadingVisible(false);
				setMainMenuEnabled(true);
				refreshAll();
				break;
			}
		};
	};

	private void initViews(View parent) {
		tabLayout = (TabLayout) parent.findViewById(R.id.tabs);
		viewPager = (ViewPager) parent.findViewById(R.id.viewpager);
		scanOverlay = parent.findViewById(R.id.scan_overlay);
		loadingView = parent.findViewById(R.id.loading_view);
		progressBar = (ProgressBar) parent.findViewById(R.id.progress_bar);
		statusText = (TextView) parent.findViewById(R.id.statusText);
		adContainer = (FrameLayout) parent.findViewById(R.id.ad_container);
		setupTabs();
		// Consuming every touch keeps taps from reaching the tabs and lists underneath while the
		// scan overlay is shown.
		scanOverlay.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionevent) {
				return true;
			}
		});
	}

	/**
	 * Builds an item from one MediaStore row in projection order: name, size, duration, data path,
	 * date modified. The data path is cut to its parent folder. A non-empty path without any slash
	 * returns null, and the caller drops that row.
	 */
	private VideoItem readVideoItem(Cursor cursor) {
		String displayName = cursor.getString(0);
		long size = cursor.getLong(1);
		long duration = cursor.getLong(2);
		String path = cursor.getString(3);
		long lastModified = cursor.getLong(4);

		if (!TextUtils.isEmpty(path)) {
			int lastSlash = path.lastIndexOf("/");
			if (lastSlash == -1) {
				return null;
			}
			path = path.substring(0, lastSlash);
		}
		VideoItem item = new VideoItem();
		item.setPath(path);
		item.setTitle(displayName);
		item.setSize(size);
		item.setTotalTime((int) duration);
		// DATE_MODIFIED is in seconds while Date takes milliseconds; for example, 90 s becomes
		// 90000 ms.
		item.setModifyDate(new Date(lastModified * 1000));
		item.setPrivate(false);
		// Uses the same key format as startScan and scanDirectory, so a match copies the saved
		// play position and recent date onto the new item.
		String key = path + "/" + displayName;
		if (indexByKey.containsKey(key)) {
			int index = indexByKey.get(key);
			VideoItem oldItem = recentVideos.get(index);
			item.setPlayPosition(oldItem.getPlayPosition());
			item.setRecentDate(oldItem.getRecentDate());
		}
		return item;
	}

	/**
	 * Fills the inflated ad layout and registers each view with the NativeAdView before
	 * setNativeAd binds the ad. When the ad has no call-to-action text, the button is made
	 * INVISIBLE, so it keeps its space, and it is not registered.
	 */
	private void populateAdView(NativeAd ad, NativeAdView adView) {
		TextView headlineView = (TextView) adView
				.findViewById(R.id.ad_headline);
		headlineView.setText(ad.getHeadline());
		adView.setHeadlineView(headlineView);
		TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
		bodyView.setText(ad.getBody());
		adView.setBodyView(bodyView);
		adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
		TextView callToActionView = (TextView) adView
				.findViewById(R.id.ad_call_to_action);
		if (ad.getCallToAction() == null) {
			callToActionView.setVisibility(View.INVISIBLE);
		} else {
			callToActionView.setText(ad.getCallToAction());
			adView.setCallToActionView(callToActionView);
		}
		adView.setNativeAd(ad);
	}

	/**
	 * Runs on the scan thread. It posts a status line, then queries external videos only when
	 * external storage is mounted. Neither query passes a selection, so every video row is read,
	 * and rows that readVideoItem rejects are dropped.
	 */
	private void scanMediaStore() {
		Message message = scanHandler.obtainMessage(1001);
		Bundle b = new Bundle();
		b.putString("path", "Scanning external SD card...");
		message.setData(b);
		message.sendToTarget();

		String[] projection = new String[] { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED };


		ContentResolver cr = getContext().getContentResolver();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

			while (cursor.moveToNext()) {
				VideoItem item = readVideoItem(cursor);
				if (item == null) {
					continue;
				}
				scannedVideos.add(item);
			}
			cursor.close();
		}

		b = new Bundle();
		message = scanHandler.obtainMessage(1001);
		b.putString("path", "Scanning internal content...");
		message.setData(b);
		message.sendToTarget();

		// Internal videos are queried whatever the external storage state is.
		Cursor cursor = cr.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,projection,null,null,null);

		while (cursor.moveToNext()) {
			VideoItem item = readVideoItem(cursor);
			if (item == null) {
				continue;
			}
			scannedVideos.add(item);
		}
		cursor.close();
	}

	private void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.scaleup));
		} else {
			loadingView.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.scaledown));
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * The cast requires the host activity to be a MainActivity; any other activity throws
	 * ClassCastException.
	 */
	private void setMainMenuEnabled(boolean enabled) {
		((MainActivity) getActivity()).updateFabVisibility(enabled);
	}

	/**
	 * Makes sure the VideoItem table exists, then decides what to load. If the "initialed" flag is
	 * unset or false, no scan has completed its save, so a full scan starts. Otherwise the lists
	 * load straight from the database. A table-creation failure is only printed, and the decision
	 * still runs.
	 */
	private void initDatabase() {
		DbUtils dbUtils;
		try {
			dbUtils = DbUtils.create(getActivity());
			dbUtils.createTableIfNotExist(VideoItem.class);

		} catch (DbException e) {
			e.printStackTrace();
		}

		if (!PreferenceUtil.getBoolean(getContext(), "initialed", false)) {
			startScan();
		} else {
			refreshAll();
			setMainMenuEnabled(true);
		}
	}

	/**
	 * Tab order is a contract: 0 is folders, 1 is all videos, 2 is recent. reloadAll,
	 * reloadRecent, filterVideos and canGoBack cast pagerAdapter.getItem by these indices. The
	 * fragment list is built once, so getItem always returns these same instances.
	 */
	private void setupTabs() {
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.folders));
		titles.add(getString(R.string.all_videos));
		titles.add(getString(R.string.recent_videos));

		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new FolderListFragment());
		list.add(new VideoListFragment());
		list.add(new VideoListFragment());

		pagerAdapter = new TabPagerAdapter(getActivity()
				.getSupportFragmentManager(), list, titles);
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);

		// With three pages, a limit of 3 keeps every tab fragment alive, so list updates reach
		// views that already exist.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				boolean enable = false;
				// enable is false only on the Recent tab (2) while it has no videos.
				if (position != 2 || recentVideos.size() != 0)
					enable = true;

				((MainActivity) VideoLibraryFragment.this.getActivity()).updateMenuVisibility(position, enable);
			}
		});
	}

	/**
	 * Only the folders tab can consume Back, and backToFolders' answer is returned as is. On the
	 * other tabs the result is false.
	 */
	public boolean canGoBack() {
		boolean canGoBack = false;
		if (viewPager.getCurrentItem() == 0) {
			if (pagerAdapter.getItem(0) != null) {
				canGoBack = ((FolderListFragment) pagerAdapter.getItem(0))
						.backToFolders();
			}
		}
		return canGoBack;
	}

	/**
	 * Main-thread entry point for a scan; it returns at once if a scan is running. recentVideos is
	 * copied into indexByKey before the thread starts. Both thread variants follow one order:
	 * scan, set "initialed" to false, clear the stored videos, save, set it to true, then clear
	 * state and post 1002. Because the flag brackets the save, an interrupted save makes
	 * initDatabase rescan on the next launch. A DbException skips the rest of the save, but
	 * completion is still posted.
	 */
	public void startScan() {

		if (scanning) {
			return;
		}

		try {
			scanning = true;

			// disable menu buttons
			setMainMenuEnabled(false);
			// display loading page
			scanOverlay.setVisibility(View.VISIBLE);
			scannedCount = 0;
			progressBar.setProgress(0);
			setLoadingVisible(true);

			indexByKey.clear();
			for (int i = 0; i < recentVideos.size(); i++) {
				VideoItem item = recentVideos.get(i);
				indexByKey.put(item.getPath() + "/" + item.getTitle(), i);
			}
			scannedVideos.clear();
			Thread scanThread;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){//安卓10及以上,扫描媒体提供者的文件
				scanThread=new Thread(new Runnable() {
					@Override
					public void run() {
						scanMediaStore();
						try {
							DbUtils dbUtils = DbUtils.create(getActivity());
							PreferenceUtil.putBoolean(getContext(),
									"initialed", false);
							DatabaseHelper.clearVideos(getContext());
							dbUtils.saveAll(scannedVideos);
							PreferenceUtil.putBoolean(getContext(),
									"initialed", true);
							scannedVideos.clear();
						} catch (DbException e) {
							e.printStackTrace();
						}
						indexByKey.clear();
						Message message = scanHandler.obtainMessage(1002);
						message.sendToTarget();
					}
				});
			}else{
				scanThread = new Thread(new Runnable() {
					public void run() {
						// Before Android 10, files are found by a recursive walk starting at the
						// file system root.
						scanDirectory(new File("/"));

						try {
							DbUtils dbUtils = DbUtils.create(getActivity());
							PreferenceUtil.putBoolean(getContext(),
									"initialed", false);
							dbUtils.deleteAll(VideoItem.class);
							dbUtils.saveAll(scannedVideos);
							PreferenceUtil.putBoolean(getContext(),
									"initialed", true);
							scannedVideos.clear();
						} catch (DbException e) {
							e.printStackTrace();
						}

						indexByKey.clear();
						Message message = scanHandler.obtainMessage(1002);
						message.sendToTarget();
					}
				});
			}
			scanThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throttled to one request per 120 s (120 * 1000 ms). lastAdTime is set when the request is
	 * made, not when it succeeds, so a failed load also waits the full interval.
	 */
	public void loadNativeAd() {
		if (System.currentTimeMillis() - lastAdTime > 120 * 1000) {
			lastAdTime = System.currentTimeMillis();
			AdLoader.Builder builder;

			builder = new AdLoader.Builder(getContext(), "ca-app-pub-0000000000000000/0000000000");

			AdLoader adLoader = builder
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd ad) {
							try {
								// isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older
								// devices check only finishing and configuration changes. An ad
								// that arrives after the activity is gone is destroyed instead of
								// shown.
								boolean destroyed = false;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									destroyed = getActivity().isDestroyed();
								}
								if (destroyed
										|| getActivity().isFinishing()
										|| getActivity()
												.isChangingConfigurations()) {
									ad.destroy();
									return;
								}
								// Only one ad is held. The previous ad is destroyed before it is
								// replaced, and onDestroy releases the last one.
								if (nativeAd != null) {
									nativeAd.destroy();
								}
								nativeAd = ad;
								NativeAdView adView = (NativeAdView) getLayoutInflater()
										.inflate(R.layout.ad_unified, null);
								populateAdView(nativeAd, adView);
								adContainer.removeAllViews();
								adContainer.addView(adView);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).withAdListener(new AdListener(){
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        Log.e("dev","Native ad load failed!");
                                    }
                                }).build();

			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Depth-first walk on the scan thread. Each directory posts its path for the status line.
	 * Subdirectories are entered unless they are excluded or their canonical path differs from the
	 * absolute path, as with symbolic links. Readable video and private-video files become items.
	 * A failure on one entry is printed, and the loop moves on.
	 */
	public void scanDirectory(File directory) {
		Message message = scanHandler.obtainMessage(1001);
		Bundle b = new Bundle();
		b.putString("path", directory.getAbsolutePath());
		message.setData(b);
		message.sendToTarget();

		if (directory.exists() && directory.isDirectory()) {
			File[] listFiles = directory.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					try {
						if (file.isDirectory()
								&& !excludedPaths.contains(file
										.getAbsolutePath())
								&& file.getCanonicalFile().equals(
										file.getAbsoluteFile())) {
							// These alternative storage paths are skipped when the primary
							// emulated directory exists; otherwise they would be walked in
							// addition to it.
							if (file.getAbsolutePath().equals("/storage/emulated/legacy")) {
								if (new File("/storage/emulated/0").exists() && new File("/storage/emulated/0").isDirectory()) {
									continue;
								}
							} else if (file.getAbsolutePath().equals("/mnt/shell/emulated")) {
								if (new File("/storage/emulated").exists() && new File("/storage/emulated").isDirectory()) {
									continue;
								}
							}
							// An unreadable directory under /storage/emulated is replaced by
							// /storage/emulated/0 if that exists; for example, an unreadable
							// /storage/emulated is scanned as /storage/emulated/0. Other
							// unreadable directories are skipped.
							if (!file.canRead()) {
								if (file.getAbsolutePath().startsWith("/storage/emulated")) {
									file = new File("/storage/emulated/0");
									if (!file.exists() || !file.isDirectory())
										continue;
								} else {
									continue;
								}
							}
							scanDirectory(file);
						} else if (file.exists() && file.canRead() && (FileTypes.isVideoFile(file) || FileTypes.isPrivateVideoFile(file))) {
							VideoItem item = new VideoItem();
							item.setPath(file.getParent());
							item.setTitle(file.getName());
							item.setSize(file.length());
							item.setModifyDate(new Date(file.lastModified()));
							// Private files are flagged and take no play state. Other files copy
							// play position and recent date from recentVideos through indexByKey.
							if(FileTypes.isPrivateVideoFile(file)){
								item.setPrivate(true);
							} else {
								String key = file.getParent() + "/"
										+ file.getName();
								if (indexByKey.containsKey(key)) {
									int index = indexByKey.get(key);
									VideoItem oldItem = recentVideos.get(index);
									item.setPlayPosition(oldItem
											.getPlayPosition());
									item.setRecentDate(oldItem.getRecentDate());
								}
							}
							scannedVideos.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reloads all videos first, then recent ones. Both read the database on the calling thread.
	 */
	public void refreshAll() {
		reloadAll();
		reloadRecent();
	}

	/**
	 * Loads non-private rows whose recentDate is not Date(0), using the given ordering. The query
	 * result replaces recentVideos, so indexByKey, built later in startScan, indexes this new
	 * list. If the query fails, the list becomes empty.
	 */
	public void reloadRecent() {
		DbUtils dbUtils = DbUtils.create(getActivity());
		if (recentVideos == null) {
			recentVideos = new ArrayList<VideoItem>();
		}
		try {
			recentVideos.clear();
			recentVideos = dbUtils.findAll(Selector.from(VideoItem.class)
					.where("isPrivate", "!=", true)
					.and("recentDate", "!=", new Date(0))
					.orderBy("recentDate", true));
		} catch (Exception e) {
			e.printStackTrace();
			recentVideos = new ArrayList<VideoItem>();
		}
		((VideoListFragment) pagerAdapter.getItem(2)).setVideos(recentVideos);
	}

	/**
	 * Case-insensitive substring match on titles, using the default locale; for example, "cat"
	 * matches "Big CAT.mp4". Empty or null text restores the full list. Only the all-videos tab
	 * changes. filteredVideos is reused, so the next call clears and refills the list that the tab
	 * holds.
	 */
	public void filterVideos(String newText) {
		filteredVideos.clear();
		if (TextUtils.isEmpty(newText)) {
			((VideoListFragment) pagerAdapter.getItem(1))
					.setVideos(allVideos);
		} else {
			newText = newText.toLowerCase();
			for (VideoItem vi : allVideos) {
				if (vi.getTitle().toLowerCase().contains(newText)) {
					filteredVideos.add(vi);
				}
			}
			((VideoListFragment) pagerAdapter.getItem(1))
					.setVideos(filteredVideos);
		}
	}

	/**
	 * Reads non-private videos sorted by title and groups them by path into videosByFolder. Items
	 * are appended in list order, so each folder keeps title order. If the query fails, both tabs
	 * get empty data.
	 */
	public void reloadAll() {
		DbUtils dbUtils = DbUtils.create(getActivity());
		try {
			allVideos.clear();
			allVideos = dbUtils.findAll(Selector.from(VideoItem.class)
					.where("isPrivate", "!=", true).orderBy("title"));
		} catch (Exception e) {
			e.printStackTrace();
			allVideos = new ArrayList<VideoItem>();
		}

		// The same map is cleared and refilled in place, so the folders tab always receives the
		// same object.
		videosByFolder.clear();
		for (VideoItem vi : allVideos) {
			if (!videosByFolder.containsKey(vi.getPath())) {
				videosByFolder.put(vi.getPath(), new ArrayList<VideoItem>());
			}
			videosByFolder.get(vi.getPath()).add(vi);
		}
		((FolderListFragment) pagerAdapter.getItem(0))
				.setVideosByFolder(videosByFolder);
		((VideoListFragment) pagerAdapter.getItem(1)).setVideos(allVideos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Views and tabs are set up first because initDatabase may start a scan or a refresh, and both
	 * use the tab fragments and progress views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_library, null);
		initViews(view);
		initDatabase();

		lastAdTime = 0;
		loadNativeAd();

		return view;
	}

	@Override
	public void onDestroy() {
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Writes '0' to every row's recentDate through raw SQL, then reloads the recent tab.
	 */
	public void clearRecent() {
		DatabaseHelper.execSql(getContext(),
				"update video set recentDate='0';");
		reloadRecent();
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Serves the fixed fragments and titles that setupTabs supplies. Because getItemPosition
	 * returns POSITION_NONE, notifyDataSetChanged makes the pager drop and re-add every page. It
	 * is built on the activity's fragment manager, not the child manager.
	 */
	public class TabPagerAdapter extends FragmentStatePagerAdapter {

		private List<String> titles;
		private List<Fragment> fragments;

		public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments,
							   List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
