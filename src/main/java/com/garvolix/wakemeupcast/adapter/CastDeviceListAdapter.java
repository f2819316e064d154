/*
 * Shows cast device names as single-text rows, reusing inflated rows through a ViewHolderItems tag
 * so each getView call only sets the name for its position.
 */
package com.garvolix.wakemeupcast.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvolix.wakemeupcast.R;

import java.util.ArrayList;

public class CastDeviceListAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares the inflater set by the most recent constructor.
	 */
	private static LayoutInflater mInflater = null;

	private Activity activity;

	/**
	 * The caller's list is kept by reference, so edits to it show after the list view redraws.
	 */
	private ArrayList<String> customData;

	public CastDeviceListAdapter(Activity ownerActivity, ArrayList<String> data) {

		activity = ownerActivity;
		customData = data;

		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return customData.size();
	}

	@Override
	public Object getItem(int position) {
		return customData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderItems viewHolder = new ViewHolderItems();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_cast_device, parent, false);

			viewHolder.name = (TextView) convertView.findViewById(R.id.textview_list_cast_device);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItems)convertView.getTag();
		}

		// Selected so a long device name can scroll as a marquee when the layout enables it.
		viewHolder.name.setSelected(true);
		viewHolder.name.setText(customData.get(position));

		return convertView;

	}

	private static class ViewHolderItems {

		TextView name;
		
	}
	
	
}
