/*
 * Binds a list of AlarmContainer objects to rows showing time, name, weekdays, cast device and
 * media title, plus an enable checkbox and a media-check button. getView reuses inflated rows
 * through a ViewHolderItems tag and fills them from the alarm at the given position, reading the
 * time-format preference and, for playlist alarms, the stored playlists. Click handlers find their
 * alarm through the position stored in the row's tag, so the checkbox and the button must sit
 * directly inside the row root that carries the tag. Toggling the checkbox registers or cancels
 * the alarm through AlarmController and then asks the owning fragment to recompute the next alarm.
 */
package com.garvolix.wakemeupcast.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.alarm.AlarmController;
import com.garvolix.wakemeupcast.fragments.NavigationDrawerFragmentAlarmClocks;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;
import com.garvolix.wakemeupcast.vimeo.VimeoController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Custom list adapter to show a list of all available alarms.
 * Contains a checkbox to quickly select the alarm enabled state.
 */
public class AlarmClocksListAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it and each new adapter's constructor replaces it; it is
	 * used for resources, preferences and toasts.
	 */
	private static Activity mActivity;

	/**
	 * Static inflater set in the constructor and also shared by all instances.
	 */
	private static LayoutInflater mInflater=null;

	/**
	 * The constructor replaces this with the caller's list by reference, so changes the checkbox
	 * makes to an alarm are made on the caller's objects.
	 */
	private ArrayList<AlarmContainer> mAlarmList = new ArrayList<AlarmContainer>();

	/**
	 * Cast to NavigationDrawerFragmentAlarmClocks on every checkbox click, so the owner fragment
	 * must be of that type or the click throws ClassCastException.
	 */
	private Fragment mFragment;
	
	/**
	 * Static scratch reference that each getView and each click overwrites with the alarm being
	 * bound or clicked, so its value only holds within that one call.
	 */
	private static AlarmContainer mAlarmContainer = null;

	public AlarmClocksListAdapter(Activity ownerActivity, Fragment ownerFragment, ArrayList<AlarmContainer> data) {
		mActivity = ownerActivity;
		mFragment = ownerFragment;
		mAlarmList = data;
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mAlarmList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlarmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on every call but is kept only when a new row is inflated; for a
		// recycled row it is replaced by the holder already stored in the tag.
		ViewHolderItems viewHolder = new ViewHolderItems();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_alarmclock, parent, false);

			viewHolder.time = (TextView) convertView.findViewById(R.id.textview_list_alarmclocks_time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.textview_list_alarmclocks_alarmname);
			viewHolder.days = (TextView) convertView.findViewById(R.id.textview_list_alarmclocks_days);
			viewHolder.castDevice = (TextView) convertView.findViewById(R.id.textview_list_alarmclocks_castdevice);
			viewHolder.mediaTitle = (TextView) convertView.findViewById(R.id.textview_list_alarmclocks_alarmtone);
			viewHolder.cbActivated = (CheckBox) convertView.findViewById(R.id.checkbox_list_alarmclocks);
			viewHolder.imageButtonMediaValidation = (ImageButton)convertView.findViewById(R.id.imageButton_media_validation);

			// Keeping the holder as the tag lets recycled rows skip the findViewById lookups and
			// lets the click listeners find which position the row shows.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItems)convertView.getTag();
		}

		// Refreshed on every bind because a recycled row may now show a different alarm; the click
		// handlers read this value, not the position captured at bind time.
		viewHolder.position = position;

		mAlarmContainer = mAlarmList.get(position);

		// Selecting the text views lets a long title or name scroll as a marquee when the layout
		// enables it.
		viewHolder.mediaTitle.setSelected(true);
		viewHolder.name.setSelected(true);
		
		SimpleDateFormat sDateFmt;
		
		// The time format preference picks 24-hour format when absent (default true); otherwise a
		// 12-hour clock with an AM/PM marker is used.
		if (SharedPrefsController.loadBooleanFromPrefs(mActivity, GlobalProjectData.C_SP_SETTINGS_TIMEFORMAT24H, true)){
			sDateFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
		}else{
			sDateFmt = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
		}
		
		// With the 24-hour pattern 19:30 shows as "19:30"; with the 12-hour pattern it shows as
		// "07:30 PM" in an English locale.
		String fmtDate = sDateFmt.format(mAlarmContainer.getAlarmTime());
		viewHolder.time.setText(fmtDate);

		viewHolder.name.setText(mAlarmContainer.mName);

		//compile "alarm on" - days
		String alarmDaysStr = "";
		// Each set day appends a space and its short name, so Monday plus Wednesday builds " Mon
		// Wed"; the trim below removes the leading space, and an alarm with no days shows empty
		// text.
		if (mAlarmContainer.mMondayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_mon));
		if (mAlarmContainer.mTuesdayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_tue));
		if (mAlarmContainer.mWednesdayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_wed));
		if (mAlarmContainer.mThursdayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_thu));
		if (mAlarmContainer.mFridayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_fri));
		if (mAlarmContainer.mSaturdayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_sat));
		if (mAlarmContainer.mSundayDefined) alarmDaysStr = String.format("%s %s", alarmDaysStr, mActivity.getResources().getString(R.string.asa_ui_sun));
		alarmDaysStr = alarmDaysStr.trim();
		viewHolder.days.setText(alarmDaysStr);

		// Reads the route name directly, so every alarm needs a non-null mRouteContainer.
		viewHolder.castDevice.setText(mAlarmContainer.mRouteContainer.routeName);
		
		//show playlist name or video title
		if (mAlarmContainer.mUsesPlaylist){
			//load all playlists
			ArrayList<PlaylistContainer> playlists = SharedPrefsController.loadPlaylistContainerListFromPrefs(mActivity, GlobalProjectData.C_SP_PLAYLISTS);
			
			// A missing stored list is treated as empty, so the lookup below falls through to
			// "N/A".
			if (playlists == null){
				playlists = new ArrayList<PlaylistContainer>();
			}
			
			// Stays as the text when no stored playlist has the alarm's UID, for example when that
			// playlist no longer exists.
			String playlistName = "N/A";
			
			//find correct playlist
			for (int i = 0; i < playlists.size(); i++){
				
				PlaylistContainer plc = playlists.get(i);
				
				// The first playlist whose UID matches the alarm's playlist UID gives the name.
				if (plc.mUID ==  mAlarmContainer.mPlaylistContainerUID){
					playlistName = plc.mName;
					break;
				}
			}
						
			viewHolder.mediaTitle.setText(playlistName);
			// The colour is reset to black in both branches because a recycled row may still be
			// red from an earlier failed media check of another alarm.
			viewHolder.mediaTitle.setTextColor(mActivity.getResources().getColor(R.color.text_black));
			
		}else{
			
			viewHolder.mediaTitle.setText(mAlarmContainer.mVimeoVideoContainer.videoTitle);
			viewHolder.mediaTitle.setTextColor(mActivity.getResources().getColor(R.color.text_black));
			
		}
		
		// The listener below is an OnClickListener, not a change listener, so this programmatic
		// setChecked neither registers nor cancels an alarm.
		viewHolder.cbActivated.setChecked(mAlarmContainer.mAlarmEnabled);

		viewHolder.cbActivated.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The holder is read from the checkbox's parent at click time, so a recycled row
				// acts on the alarm it currently shows.
				ViewHolderItems view = (ViewHolderItems) ((View) v.getParent()).getTag();

				//get the alarm container of the checked item
				mAlarmContainer = mAlarmList.get(view.position);

				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state the user chose.
				if (((CheckBox) v).isChecked()){
					//register alarm
					AlarmController.setNextAlarm(mActivity, mAlarmContainer);
					// The flag is set on the same object the list holds, so the next redraw shows
					// the new state.
					mAlarmContainer.mAlarmEnabled = true;
					
					((NavigationDrawerFragmentAlarmClocks) mFragment).obtainNextAlarm();
					
				} else {
					//unregister alarm
					AlarmController.cancelAlarm(mActivity, mAlarmContainer);
					mAlarmContainer.mAlarmEnabled = false;
					
					((NavigationDrawerFragmentAlarmClocks) mFragment).obtainNextAlarm();
				}
			}
		});
		
		// Checks only single-video alarms; playlist alarms just get an explanatory toast.
		viewHolder.imageButtonMediaValidation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ViewHolderItems view = (ViewHolderItems) ((View) v.getParent()).getTag();

				//get the alarm container of the checked item
				mAlarmContainer = mAlarmList.get(view.position);
				
				//ignore playlist
				if (!mAlarmContainer.mUsesPlaylist){
					
					//check vimeo media
					VimeoController vc = new VimeoController();
					// A null link is treated as the video being unavailable; the lookup runs
					// inside the click handler, so the toast appears only after it returns.
					String link = vc.obtainPlayableVimeoLink(mAlarmContainer.mVimeoVideoContainer.videoID);

					if (link != null){
						//media are OK - display OK
						view.mediaTitle.setText(mAlarmContainer.mVimeoVideoContainer.videoTitle);
						view.mediaTitle.setTextColor(mActivity.getResources().getColor(R.color.text_black));
						
						Toast toast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.ac_media_validation_ok), Toast.LENGTH_LONG);
						toast.show();
					}else{
						//show field as red and notify
						view.mediaTitle.setText(String.format("! %s - %s", mActivity.getResources().getString(R.string.ac_not_available), mAlarmContainer.mVimeoVideoContainer.videoTitle));
						// The row then reads "! <not available text> - <title>" in red until a
						// later bind or a successful check resets it.
						view.mediaTitle.setTextColor(mActivity.getResources().getColor(R.color.text_red));
						
						Toast toast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.ac_media_validation_failed), Toast.LENGTH_LONG);
						toast.show();
					}
					
				}else{
					
					Toast toast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.ac_media_validation_playlist), Toast.LENGTH_LONG);
					toast.show();
					
				}
				
			}
		});
		
		// Keeping the button non-focusable lets the ListView row itself still take item clicks.
		viewHolder.imageButtonMediaValidation.setFocusable(false);
		
		return convertView;

	}

	private static class ViewHolderItems {

		/**
		 * Position bound last into this row, read by both click handlers.
		 */
		int position;

		TextView time;
		TextView name;
		TextView days;
		TextView castDevice;
		TextView mediaTitle;

		CheckBox cbActivated;
		
		ImageButton imageButtonMediaValidation;
	}
}
