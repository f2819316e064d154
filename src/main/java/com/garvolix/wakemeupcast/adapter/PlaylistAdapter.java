/*
 * Binds stored PlaylistContainer objects to rows showing name, video count and total duration,
 * with a button that opens a rename dialog. getView reuses rows via a ViewHolderItems tag and
 * refreshes the holder's position on every bind, so the dialog edits the playlist the row
 * currently shows. A confirmed non-empty name is written into the shared list, the rows are
 * redrawn with notifyDataSetChanged, and the whole list is then saved to shared preferences.
 * leadingZero pads minutes and seconds to two digits for the duration text.
 */
package com.garvolix.wakemeupcast.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Custom list adapter to show a list of all available playlists
 * @see PlaylistContainer
 */
public class PlaylistAdapter extends BaseAdapter {
	
	private static LayoutInflater mInflater=null;
	
	private Activity activity;
	
	/**
	 * Kept by reference; renames change these objects in place and the save writes the whole list
	 * back.
	 */
	private ArrayList<PlaylistContainer> customData;

	public PlaylistAdapter(Activity ownerActivity, ArrayList<PlaylistContainer> data) {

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

		// Used only to fill the row here; the rename handler looks the playlist up again through
		// the holder's position.
		final PlaylistContainer container = customData.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_playlist_element, parent, false);

			viewHolder.name = (TextView) convertView.findViewById(R.id.textview_list_playlist_name);
			viewHolder.totalDuration= (TextView) convertView.findViewById(R.id.textview_list_playlist_total_duration);
			viewHolder.mediaCount = (TextView) convertView.findViewById(R.id.textview_list_playlist_mediacount);
			viewHolder.imageButtonEditName = (ImageButton) convertView.findViewById(R.id.imageButton_playlist_element_edit_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItems)convertView.getTag();
		}		
		
		// Must be refreshed on each bind, because the rename handler reads the position from the
		// holder at click time.
		viewHolder.position = position;
		
		viewHolder.imageButtonEditName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The button's parent must be the row root carrying the holder tag.
				final ViewHolderItems view = (ViewHolderItems) ((View) v.getParent()).getTag();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
				
				builder.setTitle(activity.getResources().getString(R.string.playlist_dialog_title_rename));
				
				final EditText input = new EditText(activity);
				input.setTextColor(activity.getResources().getColor(android.R.color.white));
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
				// Pre-fills the field with the name the row currently shows.
				input.setText(view.name.getText());
				
				builder.setView(input);
				
				builder.setPositiveButton(activity.getResources().getString(R.string.playlist_dialog_positive_button), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String playlistName = input.getText().toString();
						
						// An empty entry changes nothing and the dialog closes; the name is not
						// trimmed, so text of only spaces is accepted.
						if (playlistName.length() > 0){
													
							PlaylistContainer playlistContainer = customData.get(view.position);
							
							playlistContainer.mName = playlistName;
							// Redraws the rows with the new name before the save is attempted.
							notifyDataSetChanged();
							
							// The whole list is saved back under C_SP_PLAYLISTS, so the rename persists
							// with every other playlist; on failure a toast is shown and the
							// in-memory name stays changed.
							boolean success = SharedPrefsController.savePlaylistContainerListToPrefs(activity, GlobalProjectData.C_SP_PLAYLISTS, customData); 
							
							if (!success){
								
								Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.playlist_dialog_deleted_error), Toast.LENGTH_SHORT);
								toast.show();								
							}						
						}
					}
				});
				
				builder.setNegativeButton(activity.getResources().getString(R.string.playlist_dialog_negative_button), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.cancel();
					}
				});
				
				builder.show();
				
			}
		});
		
		// Non-focusable so the row itself can still take item clicks.
		viewHolder.imageButtonEditName.setFocusable(false);
		
		viewHolder.name.setSelected(true);
		viewHolder.name.setText(container.mName);
		
		viewHolder.mediaCount.setSelected(true);
		// The video count is passed as a string argument of the format resource.
		viewHolder.mediaCount.setText(String.format(activity.getResources().getString(R.string.playlist_media_count, String.valueOf(container.getVideoCount()))));
		
		viewHolder.totalDuration.setSelected(true);
		
		// Treated as seconds by the TimeUnit conversions below.
		Long duration = (long) container.getTotalDuration();
		
		// Minutes, then the remaining seconds: 754 seconds gives 12 and 754 - 720 = 34, shown as
		// "12:34"; minutes are not wrapped into hours, so 3725 seconds shows as "62:05".
		String strDuration = String.format("%s:%s",
				leadingZero(Long.valueOf(TimeUnit.SECONDS.toMinutes(duration)).intValue()),
				leadingZero(Long.valueOf(TimeUnit.SECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duration))).intValue()));
		
		
		viewHolder.totalDuration.setText(String.format(activity.getResources().getString(R.string.playlist_media_sum_duration, strDuration)));

		return convertView;

	}

	private static class ViewHolderItems {

		int position;
		
		TextView name;
		TextView mediaCount;
		TextView totalDuration;
		
		ImageButton imageButtonEditName;
		
	}

	/**
	 * Pads single digits with a zero, so 5 becomes "05" and 34 stays "34".
	 */
	public String leadingZero(int n){

		String tmp = String.valueOf(n);

		if (n < 10){
			tmp = "0" + tmp;
		}

		return tmp;	
	}
}
