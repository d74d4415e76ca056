/*
 * Binds a list of VideoItem records to video rows and handles each row's popup menu: play, rename,
 * delete, settings and hide. Each row's more button carries its position as a tag; the shared
 * click listener copies it into selectedPosition, which the popup listener reads to pick the item.
 * On Android 10 and later, rename, hide and delete look up the video's media-store id by full
 * path, external store first and internal store second. On older versions they work on the file
 * directly. When the media store refuses with a RecoverableSecurityException, a PermissionCallback
 * is registered on MainActivity and the system consent screen is launched, and the callback reruns
 * the refused step once access is granted.
 */
package app.ui.list;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.activity.InterstitialAdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import util.DatabaseHelper;
import util.FileCopier;
import util.FileTypes;
import util.PermissionCallback;
import util.PlaybackLauncher;

public class LibraryVideoAdapter extends BaseAdapter {

    /**
     * Expected to be an Activity, and a MainActivity on the media-store paths, since getView, the
     * dialogs and the permission flows cast it.
     */
    Context context = null;

    /**
     * Receives an empty message 0 after each delete, hide or rename that succeeds;
     * DeleteClickListener and RenameRunnable send it too.
     */
    Handler handler;

    /**
     * Kept by reference; after a play it is also VideoPlayerActivity.playlist, so removals here
     * change that same list.
     */
    List<VideoItem> items;

    public LibraryVideoAdapter(Context ctx, List<VideoItem> videoItems, Handler handler) {

        this.context = ctx;

        this.handler = handler;

        this.items = videoItems;

    }

    public List<VideoItem> getItems() {
        return items;
    }

    // 更新列表项.
    public void setItems(List<VideoItem> newItems) {

        // Replaces the reference rather than copying, so the caller's list and this adapter share
        // one object.
        this.items = newItems;

        this.notifyDataSetChanged();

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
        // Row ids are just positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder holder = null;

        // Rows are recycled: a new row is inflated and its holder stored as the tag only when no
        // view is offered for reuse.
        if (convertView == null) {

            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_row_video, parent, false);

            holder = new VideoViewHolder();

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.titleText = (TextView) convertView.findViewById(R.id.fileTitle);
            holder.dateText = (TextView) convertView.findViewById(R.id.fileDate);
            holder.sizeText = (TextView) convertView.findViewById(R.id.fileSize);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.btn_more);
            // One shared listener is attached once per inflated row; the item it acts on comes
            // from the button's tag, not from this binding.
            holder.moreButton.setOnClickListener(moreButtonListener);

            convertView.setTag(holder);

        } else {

            holder = (VideoViewHolder) convertView.getTag();
        }

        // The button tag is rewritten with the position on every bind because a recycled row may
        // have shown another position. The thumbnail is loaded by Glide from path + "/" + title,
        // with icon_empty shown while loading or on error.
        VideoItem item = items.get(position);

        // 设置按钮的tag.
        holder.moreButton.setTag(position);

        // 缩略图.
        Glide.with(context).load(item.getPath() + "/" + item.getTitle()).centerCrop().placeholder(R.mipmap.icon_empty).error(R.mipmap.icon_empty).into(holder.thumbnail);

        // 标题.
        holder.titleText.setText(item.getTitle());

        // 日期.
        holder.dateText.setText("" + item.getModifyDate());

        // 大小.
        holder.sizeText.setText(FileTypes.formatSize(item.getSize()));

        return convertView;
    }

    private class VideoViewHolder {
        ImageView thumbnail;
        TextView titleText;
        TextView dateText;
        TextView sizeText;
        ImageView moreButton;
    }

    /**
     * Written by the more-button listener from the row's tag and read by the popup listener; it
     * holds 0 until a button is clicked.
     */
    private int selectedPosition = 0;// 列表项中点击右侧更多按钮时选选中的列表项.

    private View.OnClickListener moreButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The tag is the position set during the latest getView for this row.
            selectedPosition = (Integer) v.getTag();

            PopupMenu popup = new PopupMenu(context, v);

            popup.getMenuInflater().inflate(R.menu.video_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(popupMenuItemListener);

            popup.show();

        }

    };

    private PopupMenu.OnMenuItemClickListener popupMenuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The item is fetched when a menu entry is chosen, using the position saved when the
            // popup opened.
            final VideoItem popupMenuSelectedItem = items.get(selectedPosition);
            switch (item.getItemId()) {
                case R.id.menu_play: {// 播放.
                    // Play always starts from the beginning. The saved play position is reset to
                    // 0, and the whole list becomes the player's static playlist before launch
                    // with the chosen position.
                    popupMenuSelectedItem.setPlayPosition(0);
                    VideoPlayerActivity.playlist = items;
                    PlaybackLauncher.playVideo(context, popupMenuSelectedItem, selectedPosition);
                    break;
                }
                case R.id.menu_rename: {// 重命名.
                    // The rename dialog opens from the ad callback whatever resultCode it reports,
                    // so it appears only after InterstitialAdManager calls back.
                    InterstitialAdManager.showAd((Activity) context, new InterstitialAdManager.AdCallback() {
                        @Override
                        public void onResult(int resultCode) {
                            showRenameDialog(popupMenuSelectedItem);
                        }
                    });
                    break;
                }
                case R.id.menu_delete: {// 删除.
                    showDeleteConfirm(popupMenuSelectedItem);
                    break;
                }
                case R.id.menu_setting: {// 设置.
                    PlaybackLauncher.openSettings(context, popupMenuSelectedItem);
                    break;
                }
                case R.id.menu_hide: {// 隐藏.
                    hideVideo(popupMenuSelectedItem);
                    break;
                }
            }
            // Every menu choice, including an unknown id, is reported as handled.
            return true;
        }

    };

    // 从媒体库删除视频, 成功后同步删除数据库和列表中的记录.
    final void deleteVideo(Uri store, Long mediaId, VideoItem item) {
        // Builds the row uri by appending the id to the store uri, e.g. id 42 in the external
        // video store gives that store's uri ending in /42.
        Uri uri = ContentUris.withAppendedId(store, mediaId);
        // A SecurityException from delete is not caught here, so callers can ask for consent. The
        // database, list and handler are touched only when at least one row was deleted.
        if (context.getContentResolver().delete(uri, null, null) > 0) {
            Log.e("LibraryVideoAdapter", "Delete success");
            DatabaseHelper.deleteVideo(context, item);
            // remove(Object) drops the first entry equal to item.
            items.remove(item);
            notifyDataSetChanged();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns the _ID of the first media-store row whose DATA column equals path exactly, or null
     * when no row matches; callers treat null as the signal to retry in the internal store.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    final Long findMediaId(Uri store, String path) {
        Long mediaId = null;
        // query the media store for the id of the video at this path.
        final String[] projection = new String[]{MediaStore.Video.Media._ID};
        // The path is bound as a selection argument rather than concatenated into the selection
        // text.
        final String selection = MediaStore.Video.Media.DATA + " = ?";
        final String[] selectionArgs = new String[]{path};
        Cursor videoCursor = context.getContentResolver().query(store, projection, selection, selectionArgs, null);
        videoCursor.moveToFirst();
        // When several rows match, only the first row's id is used.
        if (videoCursor.getCount() > 0) {
            mediaId = videoCursor.getLong(videoCursor.getColumnIndex(projection[0]));
        }
        videoCursor.close();
        return mediaId;

    }

    /**
     * Only the positive button acts, through DeleteClickListener; touching outside the dialog does
     * not dismiss it.
     */
    private void showDeleteConfirm(final VideoItem item) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.btn_context_menu_delete)
                .setMessage(context.getString(
                        R.string.confirm_delete_desc, item.getTitle()))
                .setPositiveButton(android.R.string.yes, new DeleteClickListener(this, item))
                .setNegativeButton(android.R.string.no, null)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void renameWithCopy(Uri uri, long mediaId, VideoItem item, String newTitle) {
        // Writes the item's current title back to its own row. A SecurityException from this
        // update leaves the method before the copy starts, and hideVideo catches it.
        Uri mediaUri = ContentUris.withAppendedId(uri, mediaId);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, item.getTitle());
        context.getContentResolver().update(mediaUri, values, null, null);

        // The source file is copied to FileCopier's hidden directory under newTitle.
        // RenameCallback then receives the copy result, and RenameRunnable deletes the original
        // media row and updates the item.
        String srcPath = item.getPath() + "/" + item.getTitle();
        String destDir = FileCopier.getHiddenDir();
        // The loading indicator is shown before the copy starts and is hidden by RenameRunnable
        // when the result arrives.
        try {
            ((MainActivity) context).setLoadingVisible(true);
            // Copy results arrive in RenameCallback. A copy that cannot start hides the loading
            // indicator again and shows the failure.
            FileCopier.copy(new FileInputStream(srcPath), destDir + "/" + newTitle, new RenameCallback(this, mediaUri, item, newTitle, destDir));
        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity) context).setLoadingVisible(false);
            Toast.makeText(context, R.string.hide_video_failed, Toast.LENGTH_LONG).show();
        }
    }


    private void hideVideo(final VideoItem item) {
        // A null or empty hidden name from FileTypes skips hiding entirely, with no message.
        String newTitle = FileTypes.getHiddenName(item.getTitle());
        // 重命名.
        if (!TextUtils.isEmpty(newTitle)) {
            // On the Android 10 path this stays null once the copy or consent screen has started,
            // since RenameRunnable shows its own toast.
            Toast toast = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String oldPath = item.getPath() + "/" + item.getTitle();
                File oldFile = new File(oldPath);
                // Before Android 10 the file is renamed in place, inside its own folder; an
                // existing file with the new name is never overwritten.
                String newPath = item.getPath() + "/" + newTitle;
                File newFile = new File(newPath);
                // rename by file.
                if (newFile.exists()) {// 已存在同名文件.
                    toast = Toast.makeText(context, R.string.existing_file_name, Toast.LENGTH_LONG);
                } else {
                    if (oldFile.renameTo(newFile)) {// rename成功.
                        // After the rename the item is marked private, its play position is reset
                        // and its record updated, and then it leaves the visible list.
                        item.setTitle(newTitle);
                        item.setPrivate(true);
                        item.setPlayPosition(0);
                        DatabaseHelper.updateVideo(context, item);
                        items.remove(item);
                        notifyDataSetChanged();
                        handler.sendEmptyMessage(0);
                        toast = Toast.makeText(context, R.string.hide_video_success, Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(context, R.string.hide_video_failed, Toast.LENGTH_LONG);
                    }
                }
            } else { // version >= android10.Build.VERSION_CODES.Q
                // Looks up the id in the external video store first and retries in the internal
                // store only when nothing matched.
                Uri store = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // 1.comparison the selected video information.
                String path = item.getPath() + "/" + item.getTitle();
                Long mediaId = findMediaId(store, path);
                if (mediaId == null) {
                    store = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                    mediaId = findMediaId(store, path);
                }
                // 2.如果在media store中存在，则进行android10重命名.
                if (mediaId != null) {
                    try {

                        renameWithCopy(store, mediaId, item, newTitle);

                    } catch (SecurityException securityException) {
                        if (securityException instanceof RecoverableSecurityException) { // android10
                            // Final copies are needed because store and mediaId are reassigned
                            // above, and an anonymous class may only capture effectively final
                            // locals.
                            final Uri _store = store;
                            final Long _mediaId = mediaId;
                            // 注册回调事件.
                            PermissionCallback permissionCallback = new PermissionCallback() {
                                @Override
                                public void onPermissionResult(boolean hasPermission) { // android10回调.
                                    // Once the user grants access, the copy is retried with the
                                    // same store, id and hidden name; a denial does nothing.
                                    if (hasPermission) {
                                        renameWithCopy(_store, _mediaId, item, newTitle);
                                    }
                                }
                            };
                            ((MainActivity) context).setPendingResultCallback(permissionCallback);
                            // 再次请求用户授予权限.
                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                            // The callback is stored on MainActivity before the consent intent
                            // starts, so the result can be routed back; a failed launch is only
                            // printed.
                            try {
                                ((Activity) context).startIntentSenderForResult(recoverableSecurityException.getUserAction().getActionIntent().getIntentSender(), 2001,
                                        null, 0, 0, 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {// android10查媒体表没找到媒体数据.
                    // If neither store has a row for the path, the file cannot be hidden on
                    // Android 10 and later.
                    toast = Toast.makeText(context, R.string.hide_video_failed, Toast.LENGTH_LONG);
                }

            }

            if (toast != null) {
                toast.show();
            }

        }

    }

    // android10才会调用.
    private void updateVideoName(Uri store, long mediaId, VideoItem item, String newName, String title) {
        // Sets _display_name to the name with its extension and title to the bare name, e.g.
        // renaming clip.mp4 to trip writes trip.mp4 and trip.
        Uri uri = ContentUris.withAppendedId(store, mediaId);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_display_name", newName);
        values.put("title", title);
        // A SecurityException from update is not caught here; showRenameDialog catches it and asks
        // for consent.
        int ret = resolver.update(uri, values, null, null);
        // On success the item keeps its path and stays in the list; only its title changes, to the
        // full new name.
        if (ret > 0) { // rename成功.
            item.setTitle(newName);
            DatabaseHelper.updateVideo(context, item);
            notifyDataSetChanged();
            handler.sendEmptyMessage(0);
        } else {
            Toast toast = Toast.makeText(context, R.string.rename_video_failed, Toast.LENGTH_LONG);
            toast.show();
        }

    }

    private void showRenameDialog(final VideoItem item) {

        final View view = LayoutInflater.from(this.context).inflate(R.layout.popup_rename, null);

        final EditText input = view.findViewById(R.id.new_nick_name_et);
        input.setText(FileTypes.getBaseName(item.getTitle())); // 不带后缀名.
        // The cursor is placed at the end of the prefilled name.
        Selection.setSelection(input.getText(), input.getText().length());

        new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(R.string.title_rename)
                .setIcon(android.R.drawable.ic_dialog_info).setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // 新名称.
                        final String newTitle = input.getText().toString().trim();

                        // Empty input, or input equal to the current base name, closes the dialog
                        // with no change.
                        if (newTitle == null || newTitle.equals("")
                                || newTitle.equals(FileTypes.getBaseName(item.getTitle()))) {// 新名称为空.
                            return;

                        }

                        // The original extension is kept, e.g. typing trip for clip.mp4 gives
                        // trip.mp4.
                        final String newName = newTitle + "." + FileTypes.getExtension(item.getTitle());
                        try {

                            // 重命名.
                            Toast toast = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android10及以上版本.
                                Uri store = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                // 1.comparison the selected video information.
                                String path = item.getPath() + "/" + item.getTitle();
                                // Same external-then-internal lookup as in hideVideo.
                                Long mediaId = findMediaId(store, path);
                                if (mediaId == null) {
                                    store = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                                    mediaId = findMediaId(store, path);
                                }
                                // 2.如果在media store中存在，则进行android10重命名.
                                if (mediaId != null) {
                                    try {
                                        updateVideoName(store, mediaId, item, newName, newTitle);
                                    } catch (SecurityException securityException) {
                                        if (securityException instanceof RecoverableSecurityException) { // android10
                                            // Final copies for the anonymous callback, as in
                                            // hideVideo.
                                            final Uri _store = store;
                                            final Long _mediaId = mediaId;
                                            // 注册回调事件.
                                            PermissionCallback permissionCallback = new PermissionCallback() {
                                                @Override
                                                public void onPermissionResult(boolean hasPermission) { // android10回调.
                                                    if (hasPermission) {
                                                        // With consent the same rename is retried; a denial
                                                        // leaves the item unchanged.
                                                        updateVideoName(_store, _mediaId, item, newName, newTitle);
                                                    }
                                                }
                                            };
                                            ((MainActivity) context).setPendingResultCallback(permissionCallback);
                                            // 再次请求用户授予权限.
                                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;

                                            ((Activity) context).startIntentSenderForResult(
                                                    recoverableSecurityException
                                                            .getUserAction()
                                                            .getActionIntent()
                                                            .getIntentSender(),
                                                    2001,
                                                    null, 0, 0, 0);
                                        }
                                    }
                                } else {// android10查媒体表没找到媒体数据.
                                    toast = Toast.makeText(context, R.string.rename_video_failed, Toast.LENGTH_LONG);
                                }

                            } else { // version < android10.Build.VERSION_CODES.Q

                                // rename by file.
                                String oldPath = item.getPath() + "/" + item.getTitle();
                                File oldFile = new File(oldPath);

                                // The renamed file stays in the old file's folder.
                                File newFile = new File(oldFile.getParent(), newName.trim());

                                if (newFile.exists()) {// 已存在同名文件.
                                    toast = Toast.makeText(context, R.string.existing_file_name, Toast.LENGTH_LONG);
                                } else if (oldFile.renameTo(newFile)) {// rename成功.
                                    // The item takes the new file's name, and the early return
                                    // means no toast is shown on success.
                                    item.setTitle(newFile.getName());
                                    DatabaseHelper.updateVideo(context, item);
                                    notifyDataSetChanged();
                                    handler.sendEmptyMessage(0);
                                    return;
                                } else {
                                    toast = Toast.makeText(context, R.string.rename_video_failed, Toast.LENGTH_LONG);
                                }

                            }

                            if (toast != null) {
                                toast.show();
                            }

                        } catch (Exception e) {
                            // Any exception in the rename steps is printed and shows the
                            // rename-failed toast.
                            Toast toast = Toast.makeText(context, R.string.rename_video_failed, Toast.LENGTH_LONG);
                            toast.show();
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, null).show()
                .setCanceledOnTouchOutside(false);

    }

}
