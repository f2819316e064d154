/*
 * Exercises the alarm screen, which is opened with an alarm in its intent extras. Snooze must
 * schedule an alarm about five minutes out and open the snooze screen. Stop must schedule the
 * alarm's next occurrence and return to the main screen. Destroying the screen must turn the
 * keyguard back on and leave no repeating work on the main looper. The vibrate setting must carry
 * over to the next ringing after either button.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ToggleButton;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmergencyAlarmActivityTest {

	/**
	 * Enabled on every day, 60 minutes ahead. Each test gets a fresh instance, so the vibrate
	 * change made in the last test stays within it.
	 */
	private final AlarmContainer mAlarm = alarm("Work", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185));

	private EmergencyAlarmActivity ring() {
		Intent intent = new Intent(context(), EmergencyAlarmActivity.class).putExtra("AlarmContainer", mAlarm);
		return Robolectric.buildActivity(EmergencyAlarmActivity.class, intent).setup().get();
	}

	@Test
	public void snoozeSchedulesTheSnoozeAndOpensSnoozeActivity() {
		EmergencyAlarmActivity activity = ring();
		long before = System.currentTimeMillis();
		activity.findViewById(R.id.button_snoozeAlarm).performClick();

		long snoozeAt = alarmManager().peekNextScheduledAlarm().triggerAtTime;
		// Five minutes is 300000 ms. The accepted window runs from one second before the click to
		// five minutes after this check, allowing for time spent in the click.
		assertTrue(snoozeAt >= before + 5 * 60000 - 1000 && snoozeAt <= System.currentTimeMillis() + 5 * 60000);
		Intent snoozing = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnoozeActivity.class.getName(), snoozing.getComponent().getClassName());
		assertTrue(snoozing.getBooleanExtra("isSnoozing", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turnOffSchedulesTheNextOccurrenceAndReturnsToMainActivity() {
		EmergencyAlarmActivity activity = ring();
		activity.findViewById(R.id.button_stopAlarm).performClick();

		assertEquals(1, alarmManager().getScheduledAlarms().size());
		// Compared in whole seconds, so millisecond differences between the two time computations
		// do not fail the test.
		assertEquals(mAlarm.getNextAlarmTime().getTime() / 1000, alarmManager().peekNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(GlobalProjectData.mStoppedAlarm);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theClosedAlarmScreenTurnsTheLockScreenBackOnAndStopsItsClock() throws Exception {
		Intent intent = new Intent(context(), EmergencyAlarmActivity.class).putExtra("AlarmContainer", mAlarm);
		ActivityController<EmergencyAlarmActivity> controller = Robolectric.buildActivity(EmergencyAlarmActivity.class, intent).setup();
		// While the alarm is ringing, the screen must have turned the keyguard off.
		assertFalse(keyguardEnabled());
		controller.get().findViewById(R.id.button_stopAlarm).performClick();
		controller.pause().stop().destroy();
		assertTrue(keyguardEnabled());
		// Drains once after a short wait, then waits 1.5 s more. If the screen's clock were still
		// posting updates, new messages would be queued by then and the looper would not be idle.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void theNextEmergencyAlarmVibratesAfterOneWasSnoozedOrTurnedOff() throws Exception {
		mAlarm.mVibrate = true;
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		for (int button : new int[] {R.id.button_snoozeAlarm, R.id.button_stopAlarm}) {
			ring().findViewById(button).performClick();
			// Clears the vibration left by the first ringing, so the later wait shows that the
			// next screen started vibrating on its own.
			vibrator.cancel();
			EmergencyAlarmActivity next = ring();
			assertTrue(((ToggleButton) next.findViewById(R.id.toggleButton_stopVibrationEmergency)).isChecked());
			waitFor(() -> shadowOf(vibrator).isVibrating());
			// Stopping the second screen puts each round of the loop in the same starting state.
			next.findViewById(R.id.button_stopAlarm).performClick();
		}
	}
}
