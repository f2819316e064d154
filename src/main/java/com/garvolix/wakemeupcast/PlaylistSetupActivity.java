/*
 * Edits one playlist received as a Parcelable extra. The screen lists its videos under a header
 * showing the name, total duration and video count. A video can be added through
 * MediaSelectionActivity or removed through a confirmation dialog, and the edited playlist is
 * handed back as the activity result. The activity and its two static nested fragments share state
 * through static fields: onCreate sets the playlist, the fragment's onCreateView sets the adapter
 * and header views, and onActivityResult and the dialog then update them. Deleting a video also
 * checks the alarms saved in shared preferences, because an alarm's playlist settings depend on
 * how many videos the playlist holds.
 */
package com.garvolix.wakemeupcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.adapter.PlaylistElementsAdapter;
import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.fragments.NavigationDrawerFragmentPlaylists;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlaylistSetupActivity extends Activity {

	/**
	 * Static, so the nested static fragments can reach the playlist, adapter and header views
	 * without an activity reference; each holds whatever the most recently created instance
	 * assigned.
	 */
	private static PlaylistContainer mPlaylistContainer;
	private static ListView mListView;
	private static PlaylistElementsAdapter mPlayListAdapter;
	
	private static TextView mTextViewName;
	private static TextView mTextViewDuration;
	private static TextView mTextViewVideoCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist_setup);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second copy in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		
		// Retrieve playlist from intent
		Bundle args = getIntent().getExtras();
		// commit() only schedules the fragment transaction, so the fragment's onCreateView runs
		// after this point and already sees the playlist read here; with no extras the static
		// field keeps its previous value.
		if (args != null) {
			// Retrieve PlaylistContainer
			mPlaylistContainer = args.getParcelable("PlaylistContainer");
			if (mPlaylistContainer != null) {
				// Nothing to do here, the fragment uses the playlist directly
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.playlist_setup, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the add-media case sets ret, so the apply and home cases still fall through to the
		// superclass handler after finishing.
		boolean ret = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.action_add_media:
			Intent intent = new Intent(PlaylistSetupActivity.this,
					MediaSelectionActivity.class);
			// Request code 100 is the one onActivityResult matches to pick up the chosen video.
			startActivityForResult(intent, 100);
			ret = true;
			break;
		case R.id.action_add_apply_playlist:
			// setResult hands the extras back to the caller, under the same "PlaylistContainer"
			// key that onCreate reads.
			Intent returnIntent = new Intent(getApplicationContext(),
							NavigationDrawerFragmentPlaylists.class);
			Bundle rBundle = new Bundle();
			rBundle.putParcelable("PlaylistContainer", mPlaylistContainer);
			returnIntent.putExtras(rBundle);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		if (!ret) {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the playlist stays unchanged; data is only
		// read when the result is OK.
		if (resultCode == RESULT_OK) {
			Bundle rBundle = data.getExtras();
			switch (requestCode) {
			// New video is given back when coming back from media selection
			case 100:
				// Retrieving selected video
				VimeoVideoContainer vContainer = rBundle
						.getParcelable("VimeoVideoContainer");
				// Checking if the video was given back correctly
				if (vContainer != null) {
					// Add additional video
					mPlaylistContainer.addVideo(vContainer);
					// Refresh entire playlist
					mPlayListAdapter.notifyDataSetChanged();
					// Refresh all text views with new info (time, videocount)
					mTextViewName.setText(mPlaylistContainer.mName);
					// The total is treated as seconds and split into minutes and leftover seconds,
					// for example 125 gives 2 minutes and 125 - 120 = 5, shown as "02:05"; minutes
					// are not wrapped at 60, so 3725 shows as "62:05".
					int sumDuration = mPlaylistContainer.getTotalDuration();
					Long duration = (long) sumDuration;
					String strDuration = String.format("%s:%s",
							leadingZero(Long.valueOf(TimeUnit.SECONDS
									.toMinutes(duration)).intValue()),
							leadingZero(Long.valueOf(
									TimeUnit.SECONDS.toSeconds(duration)
											- TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS
													.toMinutes(duration))).intValue()));
					// getString fills the format placeholder in the resource with the mm:ss text.
					mTextViewDuration.setText(String.format(getResources()
							.getString(R.string.playlist_media_sum_duration,
									strDuration)));
					mTextViewVideoCount.setText(String.format(getResources()
							.getString(R.string.playlist_media_count,
									mPlaylistContainer.getVideoCount())));
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.asa_error_while_retrieving_media),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Pads one-digit values with a zero so both halves of the duration have two digits, for
	 * example 7 becomes "07" while 12 stays "12".
	 */
	public String leadingZero(int n) {
		String tmp = String.valueOf(n);
		if (n < 10) {
			tmp = "0" + tmp;
		}
		return tmp;
	}

	/**
	 * Builds the list and header from the shared playlist and stores the views in the activity's
	 * static fields, so later additions and deletions can refresh them.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_playlist_setup, container, false);

			// Playlist elements and long click handler
			mListView = (ListView) rootView
					.findViewById(R.id.listview_playlist_media);
			
			// The adapter is given the playlist's own mVideos list, so adding to or removing from
			// the container shows up after notifyDataSetChanged without building a new adapter.
			mPlayListAdapter = new PlaylistElementsAdapter(getActivity(),
			mPlaylistContainer.mVideos);
			mPlayListAdapter.notifyDataSetChanged();
			mListView.setAdapter(mPlayListAdapter);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View arg1, int pos, long arg3) {
					VimeoVideoContainer c = (VimeoVideoContainer) parent
							.getItemAtPosition(pos);
					showDialog(c);
					// Returning false leaves the long press marked as not consumed.
					return false;
				}
			});

			// Section header
			mTextViewName = (TextView) rootView
					.findViewById(R.id.textView_playlist_section_header_name);
			// Selected state lets a marquee-ellipsized TextView scroll long text.
			mTextViewName.setSelected(true);
			mTextViewName.setText(mPlaylistContainer.mName);
			
			mTextViewDuration = (TextView) rootView
					.findViewById(R.id.textView_playlist_section_header_duration);
			mTextViewDuration.setSelected(true);
			int sumDuration = mPlaylistContainer.getTotalDuration();
			Long duration = (long) sumDuration;
			String strDuration = String.format(
					"%s:%s",
					leadingZero(Long.valueOf(
							TimeUnit.SECONDS.toMinutes(duration)).intValue()),
					leadingZero(Long.valueOf(
							TimeUnit.SECONDS.toSeconds(duration)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS
											.toMinutes(duration))).intValue()));
			mTextViewDuration.setText(String.format(getActivity()
					.getResources().getString(
							R.string.playlist_media_sum_duration, strDuration)));
			
			mTextViewVideoCount = (TextView) rootView
					.findViewById(R.id.textView_playlist_section_header_video_count);
			mTextViewVideoCount.setSelected(true);
			mTextViewVideoCount.setText(String.format(getActivity()
					.getResources().getString(
							R.string.playlist_media_count,
							mPlaylistContainer.getVideoCount())));

			return rootView;
		}

		/**
		 * Passes the string resource id for the title and the pressed video to the dialog through
		 * its arguments.
		 */
		void showDialog(VimeoVideoContainer vimeoVideoContainer) {
			DialogFragment newFragment = AlertDialogDeletePlaylistElementFragment
					.newInstance(
							R.string.playlist_element_dialog_delete_title,
							vimeoVideoContainer);
			newFragment.show(getFragmentManager(), "dialog");
		}
		
		public String leadingZero(int n) {
			String tmp = String.valueOf(n);
			if (n < 10) {
				tmp = "0" + tmp;
			}
			return tmp;
		}
	}

	/**
	 * Confirms deletion of one video and applies it to the shared playlist, adapter and header
	 * views.
	 */
	public static class AlertDialogDeletePlaylistElementFragment extends
			DialogFragment {
		public static AlertDialogDeletePlaylistElementFragment newInstance(
				int title, VimeoVideoContainer vimeoVideoContainer) {
			AlertDialogDeletePlaylistElementFragment frag = new AlertDialogDeletePlaylistElementFragment();
			// Arguments go in a Bundle rather than fields so the dialog can rebuild itself after
			// the fragment is recreated.
			Bundle args = new Bundle();
			args.putInt("title", title);
			args.putParcelable("VimeoVideoContainer", vimeoVideoContainer);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");
			// Removal later uses List.remove(Object), which matches this video against the list
			// through equals.
			final VimeoVideoContainer vimeoVideoContainer = getArguments()
					.getParcelable("VimeoVideoContainer");

			return new AlertDialog.Builder(getActivity(),
					AlertDialog.THEME_HOLO_DARK)
					.setTitle(title)
					.setMessage(
							getResources().getString(
									R.string.playlist_element_dialog_delete_desc))
					.setNegativeButton(
							getResources().getString(
									R.string.playlist_element_dialog_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

									// User clicked Cancel

								}
							})
					.setPositiveButton(
							getResources().getString(
									R.string.playlist_element_dialog_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									if (vimeoVideoContainer != null) {
										
										// playlistIsAssigned is set only by the one-video check
										// and is what blocks removal.
										boolean playlistIsAssigned = false;
										int index = 0;
										
										// Playlists with 2 videos: removing one leaves a single video, so random play is turned off for the assigned alarm
										if (mPlaylistContainer.mVideos.size() == 2) {
											// Check if that playlist is assigned to any alarm
											// Retrieve already saved list
											ArrayList<AlarmContainer> alarmList = SharedPrefsController
													.loadAlarmContainerListFromPrefs(getActivity(),
													GlobalProjectData.C_SP_ALARMCONTAINERLIST);
											// Check for possible null case
											if (alarmList != null) {
												// Disable random play for the alarm using this playlist
												for (index = 0; index < alarmList.size(); index++) {
													AlarmContainer ac = alarmList.get(index);
													// Stops at the first alarm using this playlist, so
													// at most one alarm has random play turned off.
													if (ac.mPlaylistContainerUID == mPlaylistContainer.mUID) {
														// Preferences are written only when the flag
														// actually changes from true to false.
														if (ac.mPlaylistRandomPlay) {
															ac.mPlaylistRandomPlay = false;
															SharedPrefsController.saveAlarmContainerListToPrefs(getActivity(),
																	GlobalProjectData.C_SP_ALARMCONTAINERLIST,
																	alarmList);
														}
														break;
													}
												}
											}
										}
										
										// Playlists with only 1 video that are assigned to an alarm cannot be emptied
										if (mPlaylistContainer.mVideos.size() == 1) {
											// Check if that playlist is assigned to any alarm
											// Retrieve already saved list
											ArrayList<AlarmContainer> alarmList = SharedPrefsController
													.loadAlarmContainerListFromPrefs(getActivity(),
													GlobalProjectData.C_SP_ALARMCONTAINERLIST);
											// Check for possible null case
											if (alarmList != null) {
												// Block deletion if any alarm uses this playlist
												for (index = 0; index < alarmList.size(); index++) {
													AlarmContainer ac = alarmList.get(index);
													// Any alarm using this playlist is enough to block
													// emptying it, and the user is told why.
													if (ac.mPlaylistContainerUID == mPlaylistContainer.mUID) {
														Toast.makeText(
																getActivity(),
																getActivity().getResources().getString(R.string.playlist_cannot_be_emtpy),
																Toast.LENGTH_LONG).show();
														playlistIsAssigned = true;
														break;
													}
												}
											}
										}
										
										// A one-video playlist that no saved alarm uses may still
										// be emptied here.
										if (!playlistIsAssigned) {
											// remove returns false when no element equals the
											// video, which leads to the error toast instead of a
											// refresh.
											if (mPlaylistContainer.mVideos
													.remove(vimeoVideoContainer)) {
												Toast.makeText(
														getActivity(),
														getResources()
																.getString(
																		R.string.playlist_element_dialog_deleted),
														Toast.LENGTH_SHORT)
														.show();
												// Refreshes the list and recomputes the header the
												// same way as onActivityResult: duration as mm:ss
												// and the video count.
												mPlayListAdapter
														.notifyDataSetChanged();
	
												// refresh values for edit playlist
												mTextViewName
														.setText(mPlaylistContainer.mName);
												int sumDuration = mPlaylistContainer
														.getTotalDuration();
												Long duration = (long) sumDuration;
												String strDuration = String
														.format("%s:%s",
																leadingZero(Long
																		.valueOf(TimeUnit.SECONDS
																				.toMinutes(duration))
																		.intValue()),
																leadingZero(Long.valueOf(
																		TimeUnit.SECONDS
																				.toSeconds(duration)
																				- TimeUnit.MINUTES
																						.toSeconds(TimeUnit.SECONDS
																								.toMinutes(duration)))
																		.intValue()));
												mTextViewDuration
														.setText(String
																.format(getActivity()
																		.getResources()
																		.getString(
																				R.string.playlist_media_sum_duration,
																				strDuration)));
												mTextViewVideoCount
														.setText(String
																.format(getActivity()
																		.getResources()
																		.getString(
																				R.string.playlist_media_count,
																				mPlaylistContainer
																						.getVideoCount())));
	
											} else {
												Toast.makeText(
														getActivity(),
														getResources()
																.getString(
																		R.string.playlist_element_dialog_deleted_error),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}
								}
							}).create();
		}
		
		/**
		 * Same padding helper again, since a static nested class has no activity instance through
		 * which to call the activity's own method.
		 */
		public String leadingZero(int n) {
			String tmp = String.valueOf(n);
			if (n < 10) {
				tmp = "0" + tmp;
			}
			return tmp;
		}
	}
}
