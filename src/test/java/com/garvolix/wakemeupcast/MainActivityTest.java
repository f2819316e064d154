/*
 * Covers the main screen: its navigation drawer, the alarm list rows built from alarms saved in
 * shared preferences, and the next-alarm summary. Each test stores alarms through TestSupport
 * before launching, so the activity reads them at start. Checkbox clicks must schedule or cancel
 * the alarm with AlarmManager and update the summary. Deleting with a long press must rewrite
 * storage. The media button on a row asks the VimeoServer started by the class rule whether a
 * video exists.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.fragments.NavigationDrawerFragmentPlaylists;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and the alarm list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A single server instance serves every test in the class: it is started before the first test
	 * and stopped after the last.
	 */
	@ClassRule
	public static final ExternalResource VIMEO = vimeoStandIn();

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void drawerOpensTheThreeSectionsAlarmClocksFirst() {
		MainActivity activity = launch();
		assertEquals("Alarm clocks", activity.getActionBar().getTitle());
		assertNotNull(activity.findViewById(R.id.fragment_Alarmclocks_listview));

		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// Position 1 is the playlists section and position 2 the purchase section. Fragment
		// changes are committed on the main looper, so it is drained before the title is checked.
		drawer.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Playlists", activity.getActionBar().getTitle());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof NavigationDrawerFragmentPlaylists);

		drawer.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ad-free", activity.getActionBar().getTitle());
		assertNotNull(activity.findViewById(R.id.button_do_purchase));
	}

	@Test
	public void rowShowsTheAlarmAndItsCheckboxSchedulesAndCancelsIt() {
		AlarmContainer alarm = alarm("Work", 90, "Bedroom", video(KNOWN_VIDEO, "Sunrise over the Alps", 185));
		// Starting disabled means the launch schedules nothing, so the one alarm counted after the
		// click can only come from the checkbox.
		alarm.mAlarmEnabled = false;
		// With Tuesday cleared, the day text must leave out Tue and keep the others in order.
		alarm.mTuesdayDefined = false;
		saveAlarms(alarm);
		MainActivity activity = launch();
		View row = row((ListView) activity.findViewById(R.id.fragment_Alarmclocks_listview), 0);
		assertEquals("Work", text(row, R.id.textview_list_alarmclocks_alarmname));
		assertEquals("Mon Wed Thu Fri Sat Sun", text(row, R.id.textview_list_alarmclocks_days));
		assertEquals("Bedroom", text(row, R.id.textview_list_alarmclocks_castdevice));
		assertEquals("Sunrise over the Alps", text(row, R.id.textview_list_alarmclocks_alarmtone));
		// The time cell is zero-padded 24-hour time; for example, hour 7 and minute 5 show as
		// 07:05.
		assertEquals(String.format("%02d:%02d", alarm.mAlarmHour, alarm.mAlarmMinutes), text(row, R.id.textview_list_alarmclocks_time));
		// No enabled alarm exists yet, so the summary shows the placeholder.
		assertEquals("not available", text(activity.getWindow().getDecorView(), R.id.textView_ac_nextAlarmName));

		CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_list_alarmclocks);
		checkBox.performClick();
		assertEquals(1, alarmManager().getScheduledAlarms().size());
		assertEquals(alarm.getNextAlarmTime().getTime() / 1000, alarmManager().peekNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals("Work", text(activity.getWindow().getDecorView(), R.id.textView_ac_nextAlarmName));

		// A second click unchecks the box and must cancel the pending alarm, which leaves nothing
		// scheduled and restores the placeholder.
		checkBox.performClick();
		assertEquals(0, alarmManager().getScheduledAlarms().size());
		assertEquals("not available", text(activity.getWindow().getDecorView(), R.id.textView_ac_nextAlarmName));
	}

	@Test
	public void nextAlarmSummaryNamesTheEarliestEnabledAlarm() {
		AlarmContainer disabled = alarm("Disabled", 30, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185));
		disabled.mAlarmEnabled = false;
		// Stored out of time order, with a disabled alarm that is earliest of all (30, 120 and 60
		// minutes). The summary must therefore skip disabled alarms and pick the earliest, not the
		// first in the list.
		saveAlarms(alarm("Later", 120, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)), disabled,
				alarm("Earliest", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)));
		MainActivity activity = launch();
		assertEquals("Earliest", ((TextView) activity.findViewById(R.id.textView_ac_nextAlarmName)).getText().toString());
		assertNotEquals("not available", ((TextView) activity.findViewById(R.id.textView_ac_nextAlarmTime)).getText().toString());
	}

	@Test
	public void longPressDeleteRemovesTheAlarmAndSavesTheList() {
		saveAlarms(alarm("Gym", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)), alarm("Work", 90, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)));
		MainActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.fragment_Alarmclocks_listview);
		longPress(list, 0);
		// Deleting Gym at row 0 leaves Work, which also becomes the next alarm in the summary.
		confirm();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, storedAlarms().size());
		assertEquals("Work", storedAlarms().get(0).mName);
		assertEquals("Work", ((TextView) activity.findViewById(R.id.textView_ac_nextAlarmName)).getText().toString());
	}

	@Test
	public void mediaCheckMarksAnUnknownVideoRedAndConfirmsAKnownOne() {
		saveAlarms(alarm("Known", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise over the Alps", 185)),
				alarm("Gone", 90, "Bedroom", video("11111111", "Deleted video", 60)));
		MainActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.fragment_Alarmclocks_listview);

		View goneRow = row(list, 1);
		View knownRow = row(list, 0);
		goneRow.findViewById(R.id.imageButton_media_validation).performClick();
		TextView gone = (TextView) goneRow.findViewById(R.id.textview_list_alarmclocks_alarmtone);
		// A failed check puts a not-available marker before the title and tints it red, while a
		// passed check shows the plain title in black.
		assertEquals("! not available - Deleted video", gone.getText().toString());
		assertEquals(0xffcc0000, gone.getCurrentTextColor());
		assertEquals("The video is not available", ShadowToast.getTextOfLatestToast());

		knownRow.findViewById(R.id.imageButton_media_validation).performClick();
		TextView known = (TextView) knownRow.findViewById(R.id.textview_list_alarmclocks_alarmtone);
		assertEquals("Sunrise over the Alps", known.getText().toString());
		assertEquals(Color.BLACK, known.getCurrentTextColor());
		assertEquals("The video is available", ShadowToast.getTextOfLatestToast());
	}
}
