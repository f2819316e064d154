/*
 * Lists the saved playlists and keeps the in-memory list, its adapter and the prefs copy in step.
 * onCreateView loads the list from prefs (or starts empty) and wires up the ListView. A tap sends
 * the chosen playlist to PlaylistSetupActivity with request code 500, and onActivityResult swaps
 * the returned copy back in by UID. A long press opens the delete dialog, which refuses when any
 * alarm refers to the playlist's UID. The add menu item appends a newly named playlist, and after
 * each change the adapter is notified and the whole list is saved again, with a toast if saving
 * fails.
 */
package com.garvolix.wakemeupcast.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.MainActivity;
import com.garvolix.wakemeupcast.PlaylistSetupActivity;
import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.adapter.PlaylistAdapter;
import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import java.util.ArrayList;

/**
 * Shows the saved playlists in a list. Tapping one opens it for editing, a long press offers
 * deletion, and the menu adds a new one. Every change is written back to prefs under the key
 * C_SP_PLAYLISTS.
 */
public class NavigationDrawerFragmentPlaylists extends Fragment {
	
	/**
	 * Shared with the static nested delete dialog, which reaches these fields through the class;
	 * they are only set in onCreateView, so that must run before any dialog uses them.
	 */
	private static PlaylistAdapter mListAdapter;

	private static ListView mListview;
	
	/**
	 * The same list object the adapter wraps, so changing it and then calling notifyDataSetChanged
	 * refreshes the rows.
	 */
	private static ArrayList<PlaylistContainer> mPlaylists;
	
	/**
	 * Returns a new instance of this fragment; the context argument is not used.
	 */
	public static Fragment newInstance(Context context) {
        NavigationDrawerFragmentPlaylists f = new NavigationDrawerFragmentPlaylists();
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    // Without this the framework does not call onCreateOptionsMenu or onOptionsItemSelected
	    // here, so the add item would not appear.
	    setHasOptionsMenu(true);	 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) this.getActivity()).setActionBarTitle(getResources().getString(R.string.playlists_title));
		// Inflated with no parent, so the layout root's parameters are not resolved against
		// container; the framework attaches the returned view itself.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_playlists, null);	
		
		mPlaylists = SharedPrefsController.loadPlaylistContainerListFromPrefs(getActivity(), GlobalProjectData.C_SP_PLAYLISTS);
		// Null from prefs means nothing is saved yet; an empty list keeps the adapter and later
		// add calls working.
		if(mPlaylists == null) mPlaylists = new ArrayList<PlaylistContainer>();
		
		mListview = (ListView) root.findViewById(R.id.fragment_playlists_listview);
		mListAdapter = new PlaylistAdapter(getActivity(), mPlaylists);
		mListAdapter.notifyDataSetChanged();
		mListview.setAdapter(mListAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id)
	        {
	        	Intent i = new Intent(getActivity(), PlaylistSetupActivity.class);
				Bundle rBundle = new Bundle();
				// The playlist travels as a Parcelable, so the editor activity works on its own
				// copy and onActivityResult merges the returned copy back.
				rBundle.putParcelable("PlaylistContainer", (PlaylistContainer) mListAdapter.getItem(position));
				i.putExtras(rBundle);
				// Request code 500 is the only one onActivityResult handles; results for any other
				// code are ignored there.
				startActivityForResult(i, 500);			
	        }

	    });
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int pos,
                                           long arg3) {
                PlaylistContainer s = (PlaylistContainer) parent.getItemAtPosition(pos);
                showDialog(s);
                // Returning true consumes the long press, so the regular item click does not fire
                // as well.
                return true;
            }
        });
		return root;
	}

	/**
	 * Shows the delete confirmation for one playlist under the tag "dialog" in the activity's
	 * fragment manager.
	 */
	void showDialog(PlaylistContainer playlistContainer) { 
	    DialogFragment newFragment = AlertDialogDeletePlaylistFragment.newInstance(R.string.playlist_dialog_delete_title, playlistContainer);
	    newFragment.show(getActivity().getFragmentManager(), "dialog");
	}
	
	/**
     * Alertdialog to delete playlists
     */
    public static class AlertDialogDeletePlaylistFragment extends DialogFragment {
        /**
         * Title and playlist go into the arguments Bundle so the dialog can read them again if the
         * framework recreates it.
         */
        public static AlertDialogDeletePlaylistFragment newInstance(int title, PlaylistContainer playlistContainer) {
        	AlertDialogDeletePlaylistFragment frag = new AlertDialogDeletePlaylistFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putParcelable("PlaylistContainer", playlistContainer);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            final PlaylistContainer playlistContainer = getArguments().getParcelable("PlaylistContainer");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
            return builder
                    .setTitle(title)
                    .setMessage(getResources().getString(R.string.playlist_dialog_delete_desc))
                    .setNegativeButton(getResources().getString(R.string.playlist_dialog_no),
                            new DialogInterface.OnClickListener() {
                                // Empty handler: the button only closes the dialog and nothing is
                                // changed.
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }
                    )
                    .setPositiveButton(getResources().getString(R.string.playlist_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if(playlistContainer != null){
                                        boolean playlistIsAssigned = false;
                                        // Alarms are stored under C_SP_ALARMCONTAINERLIST. A null
                                        // result means there are no alarms, so nothing blocks the
                                        // deletion.
                                        ArrayList<AlarmContainer> alarmList = SharedPrefsController.loadAlarmContainerListFromPrefs(getActivity(), GlobalProjectData.C_SP_ALARMCONTAINERLIST);
                                        if(alarmList != null){
                                            for(int i = 0;i < alarmList.size(); i++){
                                                AlarmContainer ac = alarmList.get(i);
                                                // Any alarm whose playlist UID matches blocks
                                                // deletion; the first match shows the toast and ends
                                                // the search.
                                                if(ac.mPlaylistContainerUID == playlistContainer.mUID){
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.playlist_cannot_be_deleted), Toast.LENGTH_LONG).show();
                                                    playlistIsAssigned = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if(!playlistIsAssigned){
                                            // List.remove(Object) matches by
                                            // PlaylistContainer.equals; when no element matches it
                                            // returns false and the error toast below is shown
                                            // instead.
                                            boolean removed = mPlaylists.remove(playlistContainer);
                                            if(removed){
                                                Toast.makeText(getActivity(), getResources().getString(R.string.playlist_dialog_deleted), Toast.LENGTH_SHORT).show();
                                                mListAdapter.notifyDataSetChanged();
                                                // The save comes after the adapter refresh, so if it
                                                // fails the row is already gone on screen while
                                                // prefs still hold the previous list until the next
                                                // successful save.
                                                boolean success = SharedPrefsController.savePlaylistContainerListToPrefs(getActivity(), GlobalProjectData.C_SP_PLAYLISTS, mPlaylists);
                                                if(!success){
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.playlist_dialog_deleted_error), Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(getActivity(), getResources().getString(R.string.playlist_dialog_deleted_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                    )
                    .create();
        }
    }
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle saved) { 
	    super.onActivityCreated(saved);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onResume() { 
	    super.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onStop() { 
	    super.onStop();
	}
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
	    super.onCreateOptionsMenu(menu, inflater);
	    
	    // Adds the playlist_overview items, including action_add_playlist handled below.
	    inflater.inflate(R.menu.playlist_overview, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    final boolean retVal;

	    switch ( item.getItemId() ) {
	        case R.id.action_add_playlist: {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                builder.setTitle(getActivity().getResources().getString(R.string.playlist_dialog_title));
                final EditText input = new EditText(getActivity());
                //set text-coor of editText
                input.setTextColor(getResources().getColor(android.R.color.white));
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                builder.setView(input);

                builder.setPositiveButton(getActivity().getResources().getString(R.string.playlist_dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String playlistName = input.getText().toString();
                        // Empty names are ignored and the dialog closes with no change; the text
                        // is not trimmed, so a name of only spaces is accepted.
                        if(playlistName.length() > 0){
                            PlaylistContainer playlistContainer = new PlaylistContainer(playlistName);
                            // Appended at the end, so a list of two playlists gets the new one at
                            // index 2; the whole list is then saved.
                            mPlaylists.add(playlistContainer);
                            mListAdapter.notifyDataSetChanged();
                            boolean success = SharedPrefsController.savePlaylistContainerListToPrefs(getActivity(), GlobalProjectData.C_SP_PLAYLISTS, mPlaylists);
                            if(!success){
                                Toast.makeText(getActivity(), getResources().getString(R.string.playlist_dialog_deleted_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton(getActivity().getResources().getString(R.string.playlist_dialog_negative_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
	        	
	        	builder.show();
	            retVal = true;
	        }break;
	        default:
	            // Other items go to the default handling, which returns false for items it does
	            // not know.
	            retVal = super.onOptionsItemSelected(item);
	    }

	    return retVal;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored, so leaving the editor without confirming
		// leaves the list and prefs untouched.
		if(resultCode == Activity.RESULT_OK){
			Bundle rBundle = data.getExtras();
			switch (requestCode) {
				case 500:
					PlaylistContainer playlistContainer = rBundle.getParcelable("PlaylistContainer");
					if(playlistContainer != null){
						// Default 0 means that a returned playlist whose UID is not in the list is
						// inserted at the front rather than appended.
						int index = 0;
						
						// Finds the old entry by UID and removes it so the edited one takes its
						// place. For example, with UIDs 1, 2, 3 and playlist 2 returned, index
						// becomes 1, the old entry is removed and the new one is inserted back at
						// 1, which keeps the order.
						for(int i = 0;i<mPlaylists.size();i++){
							PlaylistContainer c = mPlaylists.get(i);
							if(c.mUID == playlistContainer.mUID){
								index = i;
								mPlaylists.remove(index);
								mListAdapter.notifyDataSetChanged();
								break;
							}
						}
						mPlaylists.add(index, playlistContainer);
						mListAdapter.notifyDataSetChanged();
						boolean success = SharedPrefsController.savePlaylistContainerListToPrefs(getActivity(), GlobalProjectData.C_SP_PLAYLISTS, mPlaylists);
						if(!success){
		        			Toast.makeText(getActivity(), getResources().getString(R.string.playlist_dialog_deleted_error), Toast.LENGTH_SHORT).show();
		        		}
						
					}else{
		        		// Shown when the result bundle holds no playlist.
		        		Toast.makeText(getActivity(), getResources().getString(R.string.asa_error_while_retrieving_media), Toast.LENGTH_SHORT).show();
					}
					break;
	
				default:
					break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
	    super.onSaveInstanceState(toSave);
	}
}
