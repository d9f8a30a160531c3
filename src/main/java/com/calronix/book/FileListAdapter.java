/*
 * Backs a list view of file entries: callers fill it with addItem and empty it with clearItems,
 * and getView turns each FileListItem into a row showing its name and image. Items are kept in
 * insertion order in a Vector, so a list position equals the item's index.
 */
package com.calronix.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calronix.spaceshelf.R;

import java.util.Vector;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {
	private Vector<FileListItem> mItems;
	private Context mContext;
	
	public FileListAdapter(Context context){
		mItems = new Vector<FileListItem>();
		mContext = context;
	}
	
	public void addItem(FileListItem item){
		mItems.add(item);
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public FileListItem getItem(int position) {
		return mItems.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are cleared and added again.
		return position;
	}
	
	/**
	 * getItem uses elementAt, which throws for a position outside 0 to size-1.
	 */
	public int getItemType(int position) {
		return getItem(position).type;
	}
	
	public void clearItems() {
		mItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, without using convertView.
		LinearLayout v = (LinearLayout) vi.inflate(R.layout.filelist, null);
		
		TextView name = (TextView) v.findViewById(R.id.filelist_textview_item_content);
		name.setText(getItem(position).name);
		ImageView icon = (ImageView) v.findViewById(R.id.filelist_image);
		// image is used as a drawable resource id and set as the icon's background.
		icon.setBackgroundResource(getItem(position).image);
		return v;
	}
}
