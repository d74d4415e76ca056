/*
 * Browses device storage for video files and hands a chosen one to PlaybackLauncher. onCreate
 * builds the storage roots by intersecting mount points read from /proc/mounts and vold.fstab,
 * dropping unusable ones and naming the rest. onCreateView binds the views, then shows that root
 * list, the filesystem root, or the empty view. loadDirectory refills the entries list that both
 * the adapter and the tap handler read. Taps wait for the interstitial ad callback before opening
 * a folder, the system picker or a file, and picked URIs are turned into paths in
 * onActivityResult.
 */
package app.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.list.FileListAdapter;
import model.FileEntry;
import util.FileTypes;
import util.PlaybackLauncher;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.InterstitialAdManager;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class FileBrowserFragment extends Fragment {
    FileListAdapter adapter;
    ListView fileListView;
    View emptyView;
    /**
     * Rows currently shown. The adapter is given this list, and taps and navigateUp index into it
     * by position, so row 0 is ".." whenever a folder is open.
     */
    List<FileEntry> entries = new ArrayList<>();
    /**
     * Fallback start folder, used only when no named storage root was found.
     */
    final String rootDir = "/";
    /**
     * Display names matched to storageRoots by index. Both lists are replaced in buildStorageLists
     * and read only up to the shorter length, so a root without a name is never shown.
     */
    private ArrayList<String> storageNames = new ArrayList<>();
    private ArrayList<String> storageRoots = new ArrayList<>();
    TextView pathView;

    /**
     * Orders entries by name ignoring case, e.g. "apple" before "Banana". Folders and files are
     * interleaved by name rather than grouped.
     */
    public class FileNameComparator implements Comparator<FileEntry> {
        @Override
        public int compare(FileEntry lhs, FileEntry rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    /**
     * Appends "/mnt/sdcard" and then the mount point of every dev_mount line in vold.fstab, taken
     * as the third space-separated field with anything from the first colon on cut off, so "a:b"
     * keeps "a". Any failure, including a missing file or a line with fewer than three fields, is
     * caught and ends the scan; paths read so far are kept.
     */
    private void addFstabStorages(ArrayList<String> storages) {
        storages.add("/mnt/sdcard");
        try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"))) {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] split = line.split(" ");
                    String path = split[2];
                    if (path.contains(":")) {
                        path = path.substring(0, path.indexOf(":"));
                    }
                    // Avoids a second copy of the path added first.
                    if (!path.equals("/mnt/sdcard")) {
                        storages.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills entries for dirPath and shows dirPath in pathView. A null or empty path shows the
     * storage roots plus the picker row instead. It writes to adapter and pathView, so bindViews
     * must have run.
     */
    private void loadDirectory(String dirPath) {
        entries.clear();
        if (dirPath != null && !dirPath.equals("")) {
            File f = new File(dirPath);
            File[] files = f.listFiles();
            // A folder that cannot be listed shows only "..".
            if (files == null) {
                files = new File[0];
            }
            for (int i = 0; i < files.length; i++) {
                if (isVisibleFile(files[i])) {
                    FileEntry item = new FileEntry();
                    item.setName(files[i].getName());
                    item.setPath(files[i].getAbsolutePath());
                    item.setDate(new Date(files[i].lastModified()));
                    // A folder's count uses the same visibility rule but looks only at direct
                    // children. For example, a folder holding only a non-hidden sub-folder counts
                    // 1 even if that sub-folder has no videos.
                    if (files[i].isDirectory()) {
                        int count = 0;
                        File[] listFiles = files[i].listFiles();
                        if (listFiles != null) {
                            for (File child : listFiles) {
                                if (isVisibleFile(child)) {
                                    count++;
                                }
                            }
                        }
                        item.setChildCount(count);
                    } else {
                        // Only plain files are marked non-directory here, and only they get a
                        // size.
                        item.setDirectory(false);
                        item.setSize(files[i].length());
                    }
                    // Files always pass this check. An entry that reports itself a directory
                    // passes only with at least one visible child.
                    if (!item.isDirectory() || item.getChildCount() > 0) {
                        entries.add(item);
                    }
                }
            }
            // Sorting happens before ".." is inserted, so the parent row stays at index 0.
            Collections.sort(entries, new FileNameComparator());
            if (!dirPath.equals("")) {
                FileEntry parentEntry = new FileEntry();
                parentEntry.setName("..");
                // From a storage root the parent path is "", which reloads the root list instead
                // of climbing above the mount. Elsewhere it is the parent folder. For "/",
                // File.getParent gives null, and loading null also leads back to the root list.
                parentEntry.setPath(this.storageRoots.contains(dirPath) ? "" : f.getParent());
                entries.add(0, parentEntry);
            }
            adapter.setItems(entries);
        } else {
            int rootCount = Math.min(storageRoots.size(), storageNames.size());
            for (int i = 0; i < rootCount; i++) {
                FileEntry rootEntry = new FileEntry();
                rootEntry.setDirectory(true);
                rootEntry.setName(storageNames.get(i));
                rootEntry.setPath(storageRoots.get(i));
                File file = new File(rootEntry.getPath());
                try {
                    rootEntry.setDate(new Date(file.lastModified()));
                } catch (Exception e) {
                    rootEntry.setDate(new Date(0));
                }
                if (file.isDirectory()) {
                    int count = 0;
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (File child : listFiles) {
                            if (isVisibleFile(child)) {
                                count++;
                            }
                        }
                    }
                    rootEntry.setChildCount(count);
                }
                // Every root is marked a directory, so a root whose folder holds no visible entry
                // is left out.
                if (!rootEntry.isDirectory() || rootEntry.getChildCount() > 0) {
                    entries.add(rootEntry);
                }
            }
            // The "-100" path marks the entry that opens the system file picker
            FileEntry pickerEntry = new FileEntry();
            pickerEntry.setName("Open file from ..");
            pickerEntry.setPath("-100");
            pickerEntry.setDirectory(false);
            // Appended after the roots, so the picker row is the last row of the root list.
            entries.add(pickerEntry);
            adapter.setItems(entries);
        }
        // For the root list dirPath is null or empty, so the label shows no path.
        pathView.setText(dirPath);
    }

    /**
     * Drops, in place, every path that does not exist, is not a directory or is not writable. i
     * advances only when a path is kept, because a removal shifts the next path into slot i.
     */
    private void removeInvalidDirs(ArrayList<String> dirs) {
        int i = 0;
        while (i < dirs.size()) {
            String path = dirs.get(i);
            File root = new File(path);
            if (root.exists() && root.isDirectory() && root.canWrite()) {
                i++;
            } else {
                dirs.remove(i);
            }
        }
    }

    /**
     * Keeps entries of diskMounts that also appear in dirtyMounts, in diskMounts order. The i--
     * offsets the shift caused by a removal. Both lists start with "/mnt/sdcard", so that path
     * survives this step.
     */
    private void keepOnlyCommon(ArrayList<String> diskMounts, ArrayList<String> dirtyMounts) {
        int i = 0;
        while (i < diskMounts.size()) {
            if (!dirtyMounts.contains(diskMounts.get(i))) {
                diskMounts.remove(i);
                i--;
            }
            i++;
        }
        // The fstab list is needed only for this filter and is emptied afterwards.
        dirtyMounts.clear();
    }

    /**
     * Picks the first view. It shows the root list when at least one named root exists, else "/"
     * when it is a folder with entries, else the empty view with nothing loaded.
     */
    private void showInitialDirectory() {
        String directory;
        int rootCount = 0;
        if (storageRoots != null && storageNames != null) {
            rootCount = Math.min(storageRoots.size(), storageNames.size());
        }
        if (rootCount > 0) {
            directory = "";
        } else if (new File(rootDir).exists() && new File(rootDir).isDirectory() && new File(rootDir).listFiles() != null && new File(rootDir).listFiles().length > 0) {
            directory = rootDir;
        } else if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            return;
        }
        loadDirectory(directory);
    }

    @SuppressLint({"NewApi"})
    private void buildStorageLists(ArrayList<String> roots) {
        this.storageRoots = new ArrayList<>();
        this.storageNames = new ArrayList<>();
        if (roots.size() > 0) {
            int offset = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                this.storageNames.add("Auto");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Environment.isExternalStorageRemovable() : Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()) {
                this.storageNames.add("External SD Card 1");
                // Shifts the later numbers so the first card keeps number 1 and the next one gets
                // 2.
                offset = 1;
            } else {
                this.storageNames.add("Internal Storage");
            }
            if (roots.size() > 1) {
                int index = 1;
                while (index < roots.size()) {
                    this.storageNames.add("External SD Card " + (index + offset));
                    index++;
                }
            }
        }
        // roots is copied before it is cleared, so storageRoots keeps the paths. With no roots,
        // both lists end up empty.
        this.storageRoots = (ArrayList) roots.clone();
        this.storageNames = (ArrayList) this.storageNames.clone();
        roots.clear();
    }

    /**
     * Looks up the views, creates the adapter, and wires the row tap and the select-file button.
     * It must run before loadDirectory, which writes to adapter and pathView.
     */
    private void bindViews(View v) {
        this.fileListView = (ListView) v.findViewById(R.id.file_list_view);
        this.pathView = (TextView) v.findViewById(R.id.current_path_view);
        this.emptyView = v.findViewById(R.id.empty_view);
        this.adapter = new FileListAdapter(getContext());
        this.fileListView.setAdapter(this.adapter);
        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The row is read at tap time. The action itself waits for the ad callback and
                // runs whatever errorCode it reports.
                final FileEntry f = FileBrowserFragment.this.entries.get(position);
                InterstitialAdManager.showAd(FileBrowserFragment.this.getActivity(), new InterstitialAdManager.AdCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        if (f == null) {
                            return;
                        }
                        // The picker row is matched by its path. Entries marked as directories
                        // reload the list with their path, and anything else is played by path and
                        // name.
                        if (f.getPath() != null && f.getPath().equals("-100")) {
                            FileBrowserFragment.this.openFilePicker();
                        } else if (f.isDirectory()) {
                            FileBrowserFragment.this.loadDirectory(f.getPath());
                        } else {
                            PlaybackLauncher.launchFile(FileBrowserFragment.this.getContext(), f.getPath(), f.getName());
                        }
                    }
                });
            }
        });
        // Opens the same picker as the picker row, but without waiting for an ad.
        v.findViewById(R.id.select_file_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileBrowserFragment.this.openFilePicker();
            }
        });
    }

    /**
     * Request code 10 is the one onActivityResult checks. The chooser asks for an app that returns
     * an openable video.
     */
    private void openFilePicker() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("video/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(pickIntent, "Choose a file"), 10);
    }

    /**
     * Appends "/mnt/sdcard" and the mount point of every /proc/mounts line whose device starts
     * with /dev/block/vold/. The mount point is taken as the second space-separated field.
     * Failures are caught, and what was read so far is kept.
     */
    private void addProcMountStorages(ArrayList<String> mounts) {
        mounts.add("/mnt/sdcard");
        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    String path = line.split(" ")[1];
                    if (!path.equals("/mnt/sdcard")) {
                        mounts.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the picked URI into a file path: plain URIs by scheme, then external-storage, download
     * and media documents. Playback starts only if the path exists and is readable.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String file = null;
        // Only this fragment's picker request with an OK result is handled; a cancelled pick does
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            Uri uri = data.getData();
            boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // Before KitKat, or for a URI that is not a document, content URIs are resolved
            // through FileTypes.getDataColumn and file URIs give their path directly. Other
            // schemes leave the path null.
            if (!isKitKat || !DocumentsContract.isDocumentUri(getActivity(), uri)) {
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    file = FileTypes.getDataColumn(getActivity(), uri, null, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    file = uri.getPath();
                }
            } else if (FileTypes.isExternalStorageDocument(uri)) {
                // An id such as "primary:Movies/a.mp4" becomes the external storage folder plus
                // "/Movies/a.mp4". Ids of other volumes leave the path null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    file = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (FileTypes.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id already holds the path, e.g. "raw:/storage/x.mp4" gives
                // "/storage/x.mp4".
                if (id.startsWith("raw:")) {
                    file = id.replaceFirst("raw:", "");
                } else {
                    // An id that does not parse as a long is caught and leaves the path null.
                    try {
                        file = FileTypes.getDataColumn(getActivity(), ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (FileTypes.isMediaDocument(uri)) {
                // A media id like "video:42" selects the video table and looks up the row whose
                // _id is 42.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                file = FileTypes.getDataColumn(getActivity(), contentUri, "_id=?", new String[]{split[1]});
            }
            if (file != null && !file.equals("")) {
                File f = new File(file);
                if (f.exists() && f.canRead()) {
                    PlaybackLauncher.launchFile(getContext(), file, f.getName());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Roots are built here, before onCreateView, because showInitialDirectory reads them.
        loadStorageRoots();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_browser, null);
        // bindViews must come first, since showInitialDirectory loads rows into the adapter it
        // creates.
        bindViews(view);
        showInitialDirectory();
        return view;
    }

    /**
     * A mount point must appear in both /proc/mounts and vold.fstab, and then pass
     * removeInvalidDirs, to become a root. /mnt/sdcard starts in both lists, so it is kept
     * whenever it is a writable folder. Calling this again replaces both root lists.
     */
    public void loadStorageRoots() {
        ArrayList<String> diskMounts = new ArrayList<>();
        ArrayList<String> dirtyMounts = new ArrayList<>();
        addProcMountStorages(diskMounts);
        addFstabStorages(dirtyMounts);
        keepOnlyCommon(diskMounts, dirtyMounts);
        removeInvalidDirs(diskMounts);
        buildStorageLists(diskMounts);
    }

    /**
     * Hidden entries are never visible, and non-hidden folders always are. A file is visible only
     * when FileTypes.isVideoFile accepts its name.
     */
    public boolean isVisibleFile(File file) {
        if (file.isHidden() || (file.isFile() && !FileTypes.isVideoFile(file.getName()))) {
            return false;
        }
        return true;
    }

    /**
     * When the first row is "..", loads that row's path and returns true. At the root list, or
     * with no rows, it returns false and changes nothing.
     */
    public boolean navigateUp() {
        if (entries.size() <= 0 || !entries.get(0).getName().equals("..")) {
            return false;
        }
        loadDirectory(entries.get(0).getPath());
        return true;
    }
}
