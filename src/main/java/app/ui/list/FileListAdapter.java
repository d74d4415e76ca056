/*
 * Shows FileEntry records as file-browser rows with an icon, name, child count, date and size.
 * Rows are recycled through a FileViewHolder stored as the view's tag. Entries whose path is null
 * or "-100" show the label "Third-party explorer" instead of a date and size. Entries with path
 * "-100" also get the video icon.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotra.videoplayer.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import model.FileEntry;
import util.FileTypes;

// 文件列表适配器.
public class FileListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts empty so getCount is 0 until setItems is called.
	 */
	private List<FileEntry> items = new ArrayList<FileEntry>();

	public FileListAdapter(Context ctx) {
		this.context = ctx;
	}

	// 更新列表项.
	public void setItems(List<FileEntry> newItems) {
		// The list is kept by reference, not copied.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileViewHolder holder = null;

		// A view is inflated and its holder built only when no view is offered for reuse.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_file, null);

			holder = new FileViewHolder();

			holder.iconView = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.nameText = (TextView) convertView.findViewById(R.id.fileName);
			holder.countText = (TextView) convertView.findViewById(R.id.fileCount);
			holder.dateText = (TextView) convertView.findViewById(R.id.fileDate);
			holder.sizeText = (TextView) convertView.findViewById(R.id.fileSize);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.file_info_layout);

			convertView.setTag(holder);

		} else {

			holder = (FileViewHolder) convertView.getTag();

		}

		FileEntry info = items.get(position);

		// Folders get the folder icon first. Otherwise the video icon is used for path "-100" or
		// for a name FileTypes treats as video, and the plain file icon for everything else.
		if (info.isDirectory()) {

			holder.iconView.setImageResource(R.mipmap.filebrowser_folder);

		} else if ((info.getPath() != null && info.getPath().equals("-100")) || FileTypes.isVideoFile(info.getName())) {
			// 判断是否为视频文件.
			holder.iconView.setImageResource(R.mipmap.filebrowser_video);
		} else {
			holder.iconView.setImageResource(R.mipmap.filebrowser_file);
		}

		holder.nameText.setText(info.getName());

		// Cleared on every bind so a recycled row does not keep the count of a folder it showed
		// earlier.
		holder.countText.setText("");

		// 真实目录.
		if (info.getPath() != null && !info.getPath().equals("-100")) {

			// Only folders with children show a count, e.g. a folder with 3 children shows (3).
			if (info.isDirectory() && info.getChildCount() > 0) {
				holder.countText.setText("(" + info.getChildCount() + ")");
			}

			// 日期.
			if (!info.getName().equals("..") && !new Date(0).equals(info.getDate())) {
				holder.dateText.setText("" + info.getDate());
			} else {
				holder.dateText.setText("");
			}

			// 大小.
			if (!info.isDirectory()) {
				holder.sizeText.setText(FileTypes.formatSize(info.getSize()));
			} else {
				holder.sizeText.setText("");
			}

		} else {
			holder.dateText.setText("Third-party explorer");
			holder.sizeText.setText("");
		}

		return convertView;
	}

	private class FileViewHolder {
		ImageView iconView;
		TextView nameText;
		TextView countText;
		TextView dateText;
		TextView sizeText;
		LinearLayout infoLayout;
	}

}
