/*
 * Shows the saved alarm list, lets the user add, edit and delete alarms, and displays the soonest
 * enabled alarm in two text views. The list is loaded from shared preferences when the view is
 * built and edited in memory. It is written back after each add, edit or delete and again on every
 * pause. Adding and editing both go through the setup activity with request code 500, whose result
 * replaces or inserts the alarm in onActivityResult and hands it to AlarmController.setNextAlarm.
 * The list, adapter and text views are static, so the nested delete dialog, itself a static class,
 * can change them and recompute the next-alarm text.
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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.AlarmSetupActivity;
import com.garvolix.wakemeupcast.MainActivity;
import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.adapter.AlarmClocksListAdapter;
import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.alarm.AlarmController;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NavigationDrawerFragmentAlarmClocks extends Fragment {

	/**
	 * Shared by every instance of this fragment and by the delete dialog; replaced on each
	 * onCreateView, and not null after it because an absent saved list becomes an empty one.
	 */
	private static ArrayList<AlarmContainer> mAlarmList;
	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private static CountdownTimerAd mCountdownAd;
	private static ListView mListview;
	private static AlarmClocksListAdapter mListAdapter;
	private static TextView mTxtNextAlarmName;
	private static TextView mTxtNextAlarmTime;
		
	/**
	 * Returns a new instance of this fragment.
	 */
	public static Fragment newInstance(Context context) {
		NavigationDrawerFragmentAlarmClocks f = new NavigationDrawerFragmentAlarmClocks();
		return f;
	}

	public NavigationDrawerFragmentAlarmClocks() {
	}
	
	/**
	 * Only the disabled state acts: if the auto-enable setting (default false) is on, a toast is
	 * shown and WiFi is switched on. The disabled case has no break, so it runs on into the
	 * following cases and leaves at their break without doing anything further.
	 */
	public void handleWifiState () {

		WifiManager mainWifiObj = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		
		switch (mainWifiObj.getWifiState()) {
			case WifiManager.WIFI_STATE_ENABLED:
			case WifiManager.WIFI_STATE_ENABLING:
				// nothing to do in these cases here
			break;
			case WifiManager.WIFI_STATE_DISABLED:
				// check if the user wants WiFi to be enabled automatically
				boolean autoEnableWifi = SharedPrefsController.loadBooleanFromPrefs(getActivity(), GlobalProjectData.C_SP_SETTINGS_AUTOENABLEWIFI, false);
				if (autoEnableWifi == true) {
					Toast.makeText(getActivity(), getResources().getString(R.string.aaa_trying_wifi_start), Toast.LENGTH_LONG).show();
					mainWifiObj.setWifiEnabled(true);
				}
			case WifiManager.WIFI_STATE_DISABLING:
				// nothing to do in these cases here
			case WifiManager.WIFI_STATE_UNKNOWN:
				// nothing to do in these cases here
			break;
			default:
				// nothing to do in these cases here
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// check if the WiFi state is enabled and if not TRY to enable it as automatism
		handleWifiState();
		
		// Null before the first onCreateView; after that it redraws the rows from the current
		// list.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Returns true when the package manager knows a package of that name; the
	 * NameNotFoundException thrown for an unknown name is the false case.
	 */
	private static boolean appInstalledOrNot(Context ctx, String uri) {
		PackageManager packageManager = ctx.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed ;
	}
	
    /**
     * Uses the name of the topmost back-stack entry as a fragment tag. Returns null for an empty
     * back stack or when no fragment has that tag, and the cast throws ClassCastException if the
     * tagged fragment is of another type.
     */
    public NavigationDrawerFragmentAlarmClocks getActiveFragment() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1).getName();
        return (NavigationDrawerFragmentAlarmClocks) getFragmentManager().findFragmentByTag(tag);
    }
    
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled setup leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			Bundle rBundle = data.getExtras();
			
			switch (requestCode) {
				case 500:
					AlarmContainer vAlarmContainer = rBundle.getParcelable("AlarmContainer");
					
					// A result without the parcel changes nothing.
					if (vAlarmContainer != null) {
						// position of the alarm within the list
						int index = 0;
						Integer alarmUID = vAlarmContainer.mAlarmIdentifier;
						
						// check if it is a new added element or an existing alarm
						for (int i=0;i<mAlarmList.size();i++) {
							AlarmContainer alarmContainer = mAlarmList.get(i);
							// Only the first match is replaced, because the loop breaks right
							// after removing it.
							if (alarmContainer.mAlarmIdentifier == alarmUID) { 
								index = i;
								// if yes remove the old element in the list!
								mAlarmList.remove(i);
								// notify adapter!
								mListAdapter.notifyDataSetChanged();
								// stop the for loop as soon as the correct element was found
								break;
							}
						}
						
						// add the modified alarm at the found position (typically the position of the older state)
						mAlarmList.add(index, vAlarmContainer);

						// notify adapter!
						mListAdapter.notifyDataSetChanged();

						// save all the alarms back to preferences
						boolean success = SharedPrefsController.saveAlarmContainerListToPrefs(getActivity(), GlobalProjectData.C_SP_ALARMCONTAINERLIST, mAlarmList);
						if (success == false) {
							Toast.makeText(getActivity(), getResources().getString(R.string.ac_saving_failed), Toast.LENGTH_SHORT).show();
						}
						
						// notify adapter!
						mListAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), getResources().getString(R.string.ac_added_alarm), Toast.LENGTH_LONG).show();
						
						// Only the added or edited alarm is passed on here, not the whole list.
						AlarmController.setNextAlarm(getActivity(), vAlarmContainer);		
					}

				break;
			}
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.ac_title));
		
	    // Inflated with no parent; the returned view is attached by the fragment system.
	    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_alarmclocks_adfree, null);
	    
	    // load the saved list of alarms
	    mAlarmList = SharedPrefsController.loadAlarmContainerListFromPrefs(getActivity(), GlobalProjectData.C_SP_ALARMCONTAINERLIST);
	    
	    // When nothing is loaded, an empty list is used so the later loops and the adapter can
	    // work on it without null checks.
	    if (mAlarmList == null) {
	    	mAlarmList = new ArrayList<AlarmContainer>();
	    }

	    mListview = (ListView) root.findViewById(R.id.fragment_Alarmclocks_listview);

	    // The adapter gets the same list object, so later in-place changes need only
	    // notifyDataSetChanged.
	    mListAdapter = new AlarmClocksListAdapter(getActivity(), NavigationDrawerFragmentAlarmClocks.this, mAlarmList);
	    mListAdapter.notifyDataSetChanged();
	    mListview.setAdapter(mListAdapter);
	    
	    mTxtNextAlarmName = (TextView)root.findViewById(R.id.textView_ac_nextAlarmName);
	    mTxtNextAlarmTime = (TextView)root.findViewById(R.id.textView_ac_nextAlarmTime);
	    
	    
	    // set the next alarm text within the listview to selected (starts marquee scrolling)
	    mTxtNextAlarmTime.setSelected(true);
	    
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		    	// A tap opens the setup activity with the alarm stored under the same key that
		    	// onActivityResult reads, so the edited result replaces this entry there.
		    	AlarmContainer alarmContainer = (AlarmContainer)parent.getItemAtPosition(position);
		    	
		    	if (alarmContainer != null) {
					
					
					Intent i = new Intent(getActivity(), AlarmSetupActivity.class);

					Bundle rBundle = new Bundle();
					rBundle.putParcelable("AlarmContainer", alarmContainer);

				    i.putExtras(rBundle);
				    startActivityForResult(i, 500);
		    	}
		    }
		});
		
		
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		    @Override
		    public boolean onItemLongClick (AdapterView<?> parent, View view, int pos, long id) {
		    	AlarmContainer alarmContainer = (AlarmContainer)parent.getItemAtPosition(pos);
		    	showDialog(alarmContainer);
		    	return(true);
		    }
		});
		
	    // Check if the Barcode Scanner (called ZXing) is installed and available.
	    // if not disable the QR wakeup mode within the alarm list if ZXing is removed from the device
	    boolean zxingScannerInstalled = appInstalledOrNot(getActivity(), "com.google.zxing.client.android"); 

	    // The cleared QR flags live only in memory until onPause or the next add, edit or delete
	    // writes the list back.
	    if (zxingScannerInstalled == false) {
	    	for (int i=0;i<mAlarmList.size();i++) {
	    		AlarmContainer vContainer = mAlarmList.get(i);
	    		vContainer.mQRWakeup = false;
	    	}
	    }

		// Update information about the next alarm
	    obtainNextAlarm();

		return(root);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mCountdownAd != null) {
			mCountdownAd.cancel();
			mCountdownAd = null;
		}
	}
	
	/**
	 * A countdown that does nothing on tick or finish; constructing it resets the global
	 * stopped-alarm flag to false.
	 */
	public class CountdownTimerAd extends CountDownTimer {
		public CountdownTimerAd(long startTime, long interval) {
            super(startTime, interval);
            GlobalProjectData.mStoppedAlarm = false;
        }
		
		@Override
		public void onFinish() {
			// nothing to do here
		}
	 
		@Override
		public void onTick(long millisUntilFinished) {
			// nothing to do here
		}	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	 
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
	 }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the add-alarm action handled in onOptionsItemSelected; the menu only appears
		// because onCreate enabled the options menu.
		inflater.inflate(R.menu.alarm_clocks, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle item selection
		boolean result = false;

		// The add action opens the setup activity without extras under request code 500. Its
		// result is therefore treated as a new alarm unless its identifier matches an existing
		// one.
		switch (item.getItemId()) {
			case R.id.action_add_alarm:
				Intent i = new Intent(getActivity(), AlarmSetupActivity.class);
			    startActivityForResult(i, 500);
			    result = true;
			break;
			
			default:
				result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	/**
	 * Shows the delete confirmation on the activity's fragment manager under the tag "dialog"; the
	 * alarm travels to the dialog inside its argument bundle.
	 */
	void showDialog(AlarmContainer alarmContainer) {
		DialogFragment newFragment = AlertDialogFragment.newInstance(R.string.ac_dialog_delete_title, alarmContainer);
	    newFragment.show(getActivity().getFragmentManager(), "dialog");
	}
	
	/**
	 * Being static, with its inputs in an argument bundle, lets the framework recreate it without
	 * the outer fragment; it reaches the list and views only through the outer class's static
	 * fields.
	 */
	public static class AlertDialogFragment extends DialogFragment {

	    public static AlertDialogFragment newInstance(int title, AlarmContainer alarmContainer) {
	        AlertDialogFragment frag = new AlertDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt("title", title);
	        args.putParcelable("AlarmContainer", alarmContainer);
	        frag.setArguments(args);
	        return frag;
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        int title = getArguments().getInt("title");
	        // remove(Object) matches by equals, so deletion succeeds only if the list holds an
	        // element equal to this one from the arguments.
	        final AlarmContainer alarmContainer = getArguments().getParcelable("AlarmContainer");
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_HOLO_DARK);
	        return builder
	        		.setTitle(title)
	        		.setMessage(getResources().getString(R.string.ac_dialog_delete_desc))
	        		.setNegativeButton(getResources().getString(R.string.ac_dialog_no), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int whichButton) {
	        				// do nothing
	        			}
	        		})
	        		.setPositiveButton(getResources().getString(R.string.ac_dialog_yes), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int whichButton) {
	        				
	        				if (alarmContainer != null) {
	        					// Cancel the selected alarm
	        					AlarmController.cancelAlarm(getActivity(), alarmContainer);
	        						        					
	        					// remove the alarm from the list
	        					if (mAlarmList.remove(alarmContainer) == true) {
	        						Toast.makeText(getActivity(), getResources().getString(R.string.ac_removed_alarm), Toast.LENGTH_SHORT).show();
	        	        			mListAdapter.notifyDataSetChanged();
	        	        			
	        						// save all the alarms back to preferences
	        						boolean success = SharedPrefsController.saveAlarmContainerListToPrefs(getActivity(), GlobalProjectData.C_SP_ALARMCONTAINERLIST, mAlarmList);
	        						if (success == false) {
	        							Toast.makeText(getActivity(), getResources().getString(R.string.ac_saving_failed), Toast.LENGTH_SHORT).show();
	        						}
	        					} else {
	        						Toast.makeText(getActivity(), getResources().getString(R.string.ac_deleting_failed), Toast.LENGTH_SHORT).show();
	        					}
	        					        					
	        					// Same search and display as obtainNextAlarm, run here on the
	        					// shared static list and views.
	        					if (mAlarmList != null && mAlarmList.size() > 0) {
	        						String alarmName = "";
	        						// Far-future start value; see obtainNextAlarm for how it is
	        						// read.
	        						Date nextDate = new Date(1970, 1, 1);
	        						
	        						for (int i=0;i<mAlarmList.size();i++) {
	        							AlarmContainer c = mAlarmList.get(i);
	        							
	        							if (c.mAlarmEnabled == true) {
	        								// compare the possible triggering time moment with the actual current alarm var
	        								Date tmpDate = c.getAlarmTime();
	        								
	        								if (tmpDate.before(nextDate) == true) {
	        									nextDate = tmpDate;
	        									alarmName = c.mName;;
	        								}
	        							}
	        						}
	        						
	        						if (nextDate.equals(new Date(1970, 1, 1)) == false && alarmName.length() > 0) {
	        							mTxtNextAlarmName.setText(alarmName);

	        			    			Calendar cal = Calendar.getInstance();
	        			    			cal.setTime(nextDate);
	        			    		    
	        			    	    	SimpleDateFormat datefmt;
	        			    	    	
	        			    	        // The time format setting selects 24-hour display and defaults to true
	        			    	        // when unset.
	        			    	        boolean use24 = SharedPrefsController.loadBooleanFromPrefs(getActivity(), GlobalProjectData.C_SP_SETTINGS_TIMEFORMAT24H, true);
	        			    	        // Same 24-hour choice as obtainNextAlarm, with a default
	        			    	        // of 24-hour display.
	        			    	        if (use24 == true) {
	        			    	        	datefmt = new SimpleDateFormat("EEE dd. MMM HH:mm", Locale.getDefault());
	        			    	        } else {
	        			    	        	datefmt = new SimpleDateFormat("EEE dd. MMM hh:mm aaa", Locale.getDefault());
	        			    	        }
	        			    	        
	        			    	        mTxtNextAlarmTime.setText(datefmt.format(cal.getTime()));
	        						} else {
	        							mTxtNextAlarmName.setText(getResources().getString(R.string.ac_not_available));
	        		    	    		mTxtNextAlarmTime.setText(getResources().getString(R.string.ac_not_available));
	        						}
	        					} else {
	        						mTxtNextAlarmName.setText(getResources().getString(R.string.ac_not_available));
	        			    		mTxtNextAlarmTime.setText(getResources().getString(R.string.ac_not_available));
	        					}
	        				}
	        			}
	        		})
	        		.create();
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Update information about the next alarm
		obtainNextAlarm();
	} 
	
	@Override
	public void onPause() {
		// Writes the in-memory list on every pause, including any QR flags cleared in
		// onCreateView; the save result is not checked here.
		super.onPause();
		// Save all the alarms to shared preferences
		SharedPrefsController.saveAlarmContainerListToPrefs(getActivity(), GlobalProjectData.C_SP_ALARMCONTAINERLIST, mAlarmList);
	}
	
	/**
	 * Needs onCreateView to have set the static text views first. With a null or empty list, or
	 * with no enabled alarm, both views show the not-available text.
	 */
	public void obtainNextAlarm() {
		
		if (mAlarmList != null && mAlarmList.size() > 0) {
			String alarmName = "";
			// The deprecated Date(int, int, int) constructor adds 1900 to the year and counts
			// months from 0, so this is 1 February 3870. That far-future start value is replaced
			// by any enabled alarm's earlier time.
			Date nextDate = new Date(1970, 1, 1);
			
			for (int i=0;i<mAlarmList.size();i++) {
				AlarmContainer c = mAlarmList.get(i);
				// check if the alarm is enabled, before doing anything else
				if (c.mAlarmEnabled == true) {
					// compare the possible triggering time moment with the actual current alarm var
					Date tmpDate = c.getAlarmTime();
					
					// Strict before keeps the first of several alarms with equal times; for
					// example, alarms at 07:00, 06:30 and 06:30 leave the second alarm's name.
					if (tmpDate.before(nextDate) == true) {
						nextDate = tmpDate;
						alarmName = c.mName;;
					}
				}
			}
			
			// The non-empty name check also rejects an earliest alarm whose name is empty, so
			// not-available is shown for it.
			if (nextDate.equals(new Date(1970, 1, 1)) == false && alarmName.length() > 0) {
				mTxtNextAlarmName.setText(alarmName);
				
        		Calendar cal = Calendar.getInstance();
        		cal.setTime(nextDate);
        		    
        	    SimpleDateFormat datefmt;
        	    	    	
        	    boolean use24 = SharedPrefsController.loadBooleanFromPrefs(getActivity(), GlobalProjectData.C_SP_SETTINGS_TIMEFORMAT24H, true);
        	    // For 21:05 the 24-hour pattern prints 21:05, while the 12-hour pattern prints
        	    // 09:05 followed by the locale's PM marker.
        	    if (use24 == true) {
        	        datefmt = new SimpleDateFormat("EEE dd. MMM HH:mm", Locale.getDefault());
        	    } else {
        	        datefmt = new SimpleDateFormat("EEE dd. MMM hh:mm aaa", Locale.getDefault());
        	    }
        	        
        	    mTxtNextAlarmTime.setText(datefmt.format(cal.getTime()));
			} else {
				mTxtNextAlarmName.setText(getResources().getString(R.string.ac_not_available));
				mTxtNextAlarmTime.setText(getResources().getString(R.string.ac_not_available));
			}
		} else {
			mTxtNextAlarmName.setText(getResources().getString(R.string.ac_not_available));
			mTxtNextAlarmTime.setText(getResources().getString(R.string.ac_not_available));
		}
	}
}
