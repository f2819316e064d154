/*
 * Checks that a boot-completed broadcast registers every alarm saved in shared preferences with
 * AlarmManager. Two enabled alarms are stored and the broadcast is sent, then the main looper is
 * drained before the scheduled alarms are counted.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootSchedulesEveryStoredAlarm() {
		saveAlarms(alarm("Work", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)), alarm("Gym", 120, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)));
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so draining it is what runs the receiver
		// before the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alarmManager().getScheduledAlarms().size());
	}
}
