/*
 * Runs the app under Robolectric as one JUnit test. It starts VimeoServer, sets the Cast device
 * list property, and builds MainActivity through its whole lifecycle. It then prints the action
 * bar title, the drawer entries, the next-alarm fields and each alarm row's texts to standard
 * output.
 */
package com.garvolix.wakemeupcast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.Chromecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.vimeo.VimeoServer;

/**
 * The start: Robolectric is the phone. This starts the Vimeo stand-in on loopback, puts two
 * stand-in Cast devices on the network, launches MainActivity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		VimeoServer vimeo = VimeoServer.start();
		// A device list already given as a system property, for example on the command line, is
		// kept; only when none is set are Living Room and Bedroom used.
		System.setProperty(Chromecast.DEVICES_PROPERTY, System.getProperty(Chromecast.DEVICES_PROPERTY, "Living Room,Bedroom"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("== " + activity.getActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			System.out.println("drawer: " + drawer.getItemAtPosition(i));
		}
		System.out.println("next alarm: " + text(activity, R.id.textView_ac_nextAlarmName) + ", " + text(activity, R.id.textView_ac_nextAlarmTime));
		ListView alarms = (ListView) activity.findViewById(R.id.fragment_Alarmclocks_listview);
		// Each row is built straight from the adapter with getView, so every stored alarm is
		// printed whether or not the ListView has laid out its children.
		for (int i = 0; i < alarms.getAdapter().getCount(); i++) {
			View row = alarms.getAdapter().getView(i, null, alarms);
			System.out.println("alarm: " + text(row, R.id.textview_list_alarmclocks_time) + " " + text(row, R.id.textview_list_alarmclocks_alarmname)
					+ " | " + text(row, R.id.textview_list_alarmclocks_days) + " | " + text(row, R.id.textview_list_alarmclocks_castdevice)
					+ " | " + text(row, R.id.textview_list_alarmclocks_alarmtone));
		}
		System.out.println("Cast devices on the network: " + System.getProperty(Chromecast.DEVICES_PROPERTY)
				+ "; Vimeo stand-in: " + System.getProperty("wakemeupcast.vimeo.config"));
		vimeo.stop();
	}

	/**
	 * Both text helpers cast the view found by id to TextView; an id missing from the activity or
	 * row makes the call throw.
	 */
	private static CharSequence text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}
}
