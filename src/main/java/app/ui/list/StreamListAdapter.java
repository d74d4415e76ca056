/*
 * Lists StreamItem records with their path and modified date, each row carrying a delete button.
 * The button's tag holds the row's position and is rebound on every getView. The shared delete
 * listener uses that tag to remove the item from DatabaseHelper storage and from the list. addItem
 * puts new items at the top.
 */
package app.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.bean.StreamItem;

import java.util.List;

import util.DatabaseHelper;

public class StreamListAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private List<StreamItem> items = null;
	
	public StreamListAdapter(Context ctx, List<StreamItem> streamItems) {
		
		this.context = ctx;
		
		this.items = streamItems;

	}
  
    public void addItem(StreamItem streamItem) {
    	
    	// Inserting at index 0 shows the newest item first and shifts every other position by one.
    	this.items.add(0, streamItem);
    	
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
		
		StreamViewHolder holder = null;
		if(null == convertView){
			// create holder view.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_stream, parent, false);
			// view holder.
			holder = new StreamViewHolder();
			holder.pathText = (TextView) convertView.findViewById(R.id.streamPath);
			holder.dateText = (TextView) convertView.findViewById(R.id.streamDate);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.streamDelete);
			// Attached once per inflated row; the item it deletes comes from the tag, not from
			// this binding.
			holder.deleteButton.setOnClickListener(deleteClickListener);

			convertView.setTag(holder);
		} else {
			holder = (StreamViewHolder)convertView.getTag();
		}
		
		// Must run on every bind, because a recycled row may still hold the position it showed
		// before.
		holder.deleteButton.setTag(position); // 在删除按钮绑定position.

		StreamItem streamItem = items.get(position);
		
		holder.pathText.setText(streamItem.getPath());
		
		holder.dateText.setText(streamItem.getModifyDate().toString());

		return convertView;
	}


	private class StreamViewHolder {
		TextView pathText;
		TextView dateText;
		ImageView deleteButton;
	}
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int position = (Integer)v.getTag();
			StreamItem item = items.get(position);
			
			// 数据库中删除.
			DatabaseHelper.deleteStream(context, item);

			// 列表中删除.
			items.remove(item);
			
			// remove(Object) drops the first equal entry, and the refresh rebinds every tag to its
			// new position.
			notifyDataSetChanged();
							
		}
		
	};

}
