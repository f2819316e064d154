/*
 * Tests the alarm as it rings on the Cast device named Bedroom. Each alarm is scheduled through
 * AlarmController and fired by sending the PendingIntent the shadow AlarmManager holds. The main
 * looper is then idled so AlarmReceiver starts ActiveAlarmActivity, which the test builds from the
 * started intent. Chromecast records each loaded URL, the volume, player state and application id.
 * The tests match those against Vimeo play links and read the notification and views to check
 * snooze, stop, QR wake-up and the fall back to EmergencyAlarmActivity.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.alarm.AlarmController;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.google.android.gms.cast.Chromecast;
import com.google.android.gms.cast.MediaStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The alarm ringing on the stand-in Chromecast, fired through AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class ActiveAlarmActivityTest {

	/**
	 * The link assertions below expect the second entry to load in sd and the other two in hd.
	 */
	private static final String[] PLAYLIST = {KNOWN_VIDEO, "58472102", "91233455"};

	@ClassRule
	public static final ExternalResource VIMEO = vimeoStandIn();

	/**
	 * mLoadsSeen is read from this device's load list when the test instance is made, so nextLoad
	 * only looks at loads added after that.
	 */
	private final Chromecast mBedroom = Chromecast.named("Bedroom");
	/** How many of the device's loads the test has seen. */
	private int mLoadsSeen = mBedroom.mLoads.size();

	@Before
	public void putDevicesOnTheNetwork() {
		// The alarm's device must be one of these names; the Kitchen test relies on Kitchen not
		// being listed.
		System.setProperty(Chromecast.DEVICES_PROPERTY, "Living Room,Bedroom");
	}

	/**
	 * Stores a three-video playlist as the only stored playlist and returns an unsaved Bedroom
	 * alarm with no single video. The alarm points at the playlist by mUID; random sets
	 * mPlaylistRandomPlay.
	 */
	private static AlarmContainer playlistAlarm(boolean random) {
		PlaylistContainer playlist = new PlaylistContainer("Mornings");
		for (String id : PLAYLIST) {
			playlist.addVideo(video(id, "Video " + id, 60));
		}
		SharedPrefsController.savePlaylistContainerListToPrefs(context(), "10000", new ArrayList<PlaylistContainer>(Arrays.asList(playlist)));
		AlarmContainer alarm = alarm("Work", 60, "Bedroom", null);
		alarm.mUsesPlaylist = true;
		alarm.mPlaylistRandomPlay = random;
		alarm.mPlaylistContainerUID = playlist.mUID;
		return alarm;
	}

	/** Schedules the alarm as the app does, then fires it. */
	private static ActiveAlarmActivity ring(AlarmContainer alarm) {
		// The alarm is saved before it is scheduled; fire then sends whatever the AlarmManager
		// shadow holds as the next alarm.
		saveAlarms(alarm);
		AlarmController.setNextAlarm(context(), alarm);
		return fire();
	}

	/** The alarm screens a test opened, closed after it. */
	private static final List<ActivityController<ActiveAlarmActivity>> sOpened = new ArrayList<ActivityController<ActiveAlarmActivity>>();

	@After
	public void closeAlarmScreens() {
		// Each screen opened is driven through pause, stop and destroy, so its teardown runs
		// before the next test. The list is static, so it is cleared here.
		for (ActivityController<ActiveAlarmActivity> controller : sOpened) {
			controller.pause().stop().destroy();
		}
		sOpened.clear();
	}

	/** Fires the next scheduled alarm through AlarmReceiver. */
	private static ActiveAlarmActivity fire() {
		try {
			// getNextScheduledAlarm takes the alarm off the shadow's schedule, so later peeks see
			// only alarms the app schedules after firing. A failed send becomes an AssertionError
			// so the test fails.
			alarmManager().getNextScheduledAlarm().operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Runs the receiver's work queued on the main looper; only after that is the activity it
		// started recorded on the application shadow.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ActiveAlarmActivity> controller = Robolectric.buildActivity(ActiveAlarmActivity.class, started).setup();
		sOpened.add(controller);
		return controller.get();
	}

	/** Waits for the device's next load to play and returns what it loaded. */
	private String nextLoad() throws InterruptedException {
		// Waits until there is an unseen load and the device reports playing. It then returns that
		// load and counts it, e.g. with 1 seen and 3 recorded it returns index 1 and leaves the
		// count at 2.
		waitFor(() -> mBedroom.mLoads.size() > mLoadsSeen && mBedroom.mPlayerState == MediaStatus.PLAYER_STATE_PLAYING);
		return mBedroom.mLoads.get(mLoadsSeen++);
	}

	private static String link(String id, String quality) {
		// Builds a play URL from the configured config URL by replacing /video/%s/config with
		// /play/<id>/<quality>.mp4; a config URL without that exact part comes back unchanged.
		return System.getProperty("wakemeupcast.vimeo.config").replace("/video/%s/config", "/play/" + id + "/" + quality + ".mp4");
	}

	private static String notificationText() {
		// Reads id 1500, the id CastNotification posts under, so only the latest alarm
		// notification is seen.
		Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1500);
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void videoPlaysOnTheAlarmsDeviceAtFullVolume() throws Exception {
		ActiveAlarmActivity activity = ring(alarm("Work", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise over the Alps", 185)));
		assertEquals(link(KNOWN_VIDEO, "hd"), nextLoad());
		assertEquals("YOUR_CAST_APP_ID", mBedroom.mApplicationId);
		assertEquals(1.0, mBedroom.mVolume, 1e-9);
		// Idles again so status updates posted to the main looper reach the views before their
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Playing", ((TextView) activity.findViewById(R.id.textView_aa_playerState)).getText().toString());
		assertEquals("Sunrise over the Alps", ((TextView) activity.findViewById(R.id.textView_aa_media)).getText().toString());
		assertEquals("The alarm rings: Sunrise over the Alps", notificationText());

		// With one video and no playlist, finishing it makes the same link load again.
		mBedroom.finishMedia();
		assertEquals(link(KNOWN_VIDEO, "hd"), nextLoad());
	}

	@Test
	public void playlistPlaysInOrderAndWrapsAfterTheLast() throws Exception {
		ring(playlistAlarm(false));
		// Without random play the videos load in playlist order, and after the third the first
		// loads again.
		assertEquals(link(PLAYLIST[0], "hd"), nextLoad());
		mBedroom.finishMedia();
		assertEquals(link(PLAYLIST[1], "sd"), nextLoad());
		mBedroom.finishMedia();
		assertEquals(link(PLAYLIST[2], "hd"), nextLoad());
		mBedroom.finishMedia();
		assertEquals(link(PLAYLIST[0], "hd"), nextLoad());
	}

	@Test
	public void randomPlayStartsInsideThePlaylist() throws Exception {
		ring(playlistAlarm(true));
		String first = nextLoad();
		List<String> links = Arrays.asList(link(PLAYLIST[0], "hd"), link(PLAYLIST[1], "sd"), link(PLAYLIST[2], "hd"));
		// With random play only membership is checked, since the start index is not fixed.
		assertTrue(first, links.contains(first));
	}

	@Test
	public void volumeKeysStepTheDevicesVolume() throws Exception {
		ActiveAlarmActivity activity = ring(alarm("Work", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)));
		nextLoad();
		// Volume-down pressed and released lowers 1.0 to 0.9 once, and a lone volume-up press
		// restores 1.0. So each step is 0.1 and happens on key down only.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0.9, mBedroom.mVolume, 1e-9);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1.0, mBedroom.mVolume, 1e-9);
	}

	@Test
	public void snoozeStopsTheMediaAndTheSnoozedAlarmResumesAtTheSameIndex() throws Exception {
		ActiveAlarmActivity activity = ring(playlistAlarm(false));
		// Moving to the second video means the snooze must keep index 1 rather than restart at 0.
		nextLoad();
		mBedroom.finishMedia();
		assertEquals(link(PLAYLIST[1], "sd"), nextLoad());

		// Taken before the click, so the snoozed trigger must be at least before + 300000 - 1000
		// ms: five minutes, less one second of slack.
		long before = System.currentTimeMillis();
		activity.findViewById(R.id.button_aa_snooze).performClick();
		assertNull(mBedroom.mMedia);
		assertNull(mBedroom.mApplicationId);
		assertTrue(alarmManager().peekNextScheduledAlarm().triggerAtTime >= before + 5 * 60000 - 1000);
		Intent snoozing = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnoozeActivity.class.getName(), snoozing.getComponent().getClassName());
		SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, snoozing).setup().get();
		assertEquals("The alarm snoozes", notificationText());

		// Firing the snoozed alarm resumes at the second video in sd rather than at the first.
		fire();
		assertEquals(link(PLAYLIST[1], "sd"), nextLoad());

		// Turning the alarm off from the snooze screen leaves one scheduled alarm at the stored
		// alarm's next time, compared in whole seconds, and opens MainActivity.
		snooze.findViewById(R.id.button_sa_turnOff).performClick();
		assertEquals(1, alarmManager().getScheduledAlarms().size());
		assertEquals(storedAlarms().get(0).getNextAlarmTime().getTime() / 1000, alarmManager().peekNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals(MainActivity.class.getName(), shadowOf(snooze).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopInTheAlarmsMinuteCancelsItAndSchedulesItsNextOccurrenceWithinADay() throws Exception {
		// Sleeps in 100 ms steps while the clock reads second 0 of a minute, so the test never
		// starts on a minute's first second.
		while (Calendar.getInstance().get(Calendar.SECOND) == 0) {
			Thread.sleep(100);
		}
		AlarmContainer alarm = alarm("Work", 0, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185));
		ActiveAlarmActivity activity = ring(alarm);
		nextLoad();
		// The keyguard is disabled while the alarm rings and enabled again by Stop.
		assertFalse(keyguardEnabled());
		activity.findViewById(R.id.button_aa_stop).performClick();
		assertTrue(keyguardEnabled());
		assertNull(mBedroom.mApplicationId);
		assertEquals(1, alarmManager().getScheduledAlarms().size());
		// The times are compared in whole seconds. The next check keeps the next occurrence within
		// 86400000 ms, one day, from now.
		assertEquals(alarm.getNextAlarmTime().getTime() / 1000, alarmManager().peekNextScheduledAlarm().triggerAtTime / 1000);
		assertTrue(alarmManager().peekNextScheduledAlarm().triggerAtTime < System.currentTimeMillis() + 86400000L);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qrWakeupStopsOnlyAfterASuccessfulScan() throws Exception {
		AlarmContainer alarm = alarm("Work", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185));
		alarm.mQRWakeup = true;
		ActiveAlarmActivity activity = ring(alarm);
		nextLoad();

		// With mQRWakeup, Stop does not end the alarm: it loads the QR image on the device and
		// starts the scanner for a result.
		activity.findViewById(R.id.button_aa_stop).performClick();
		assertEquals("https://media.example/qrcode.png", nextLoad());
		shadowOf(Looper.getMainLooper()).idle();
		Intent scanner = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// A cancelled scan brings the alarm video back and leaves the screen open.
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		assertEquals(link(KNOWN_VIDEO, "hd"), nextLoad());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.button_aa_stop).performClick();
		nextLoad();
		shadowOf(Looper.getMainLooper()).idle();
		// A successful scan carrying SCAN_RESULT text finishes the screen, quits the Cast
		// application and opens MainActivity.
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "wake me up"));
		assertTrue(activity.isFinishing());
		assertNull(mBedroom.mApplicationId);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The screen must have finished and started EmergencyAlarmActivity and nothing more. The
	 * ringing notification then has no title, since CastNotification only appends one for a
	 * playing video.
	 */
	private void assertEmergencyRingsOnce(ActiveAlarmActivity activity) {
		assertTrue(activity.isFinishing());
		Intent emergency = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmergencyAlarmActivity.class.getName(), emergency.getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
		Robolectric.buildActivity(EmergencyAlarmActivity.class, emergency).setup();
		assertEquals("The alarm rings", notificationText());
	}

	@Test
	public void aDeviceNotOnTheNetworkEndsInTheEmergencyAlarm() {
		ActiveAlarmActivity activity = ring(alarm("Work", 60, "Kitchen", video(KNOWN_VIDEO, "Sunrise", 185)));
		// Lets 15 seconds of looper time pass, which here is enough for the search for Kitchen to
		// end in the emergency alarm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEmergencyRingsOnce(activity);
	}

	@Test
	public void aPlaylistNoLongerStoredEndsInTheEmergencyAlarm() throws Exception {
		AlarmContainer alarm = playlistAlarm(false);
		// Replaces the stored playlists with an empty list after the alarm took the playlist's
		// UID, so the alarm refers to a playlist that is no longer stored.
		SharedPrefsController.savePlaylistContainerListToPrefs(context(), "10000", new ArrayList<PlaylistContainer>());
		ActiveAlarmActivity activity = ring(alarm);
		waitFor(activity::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEmergencyRingsOnce(activity);
	}

	@Test
	public void aVideoVimeoDoesNotHaveEndsInTheEmergencyAlarm() throws Exception {
		// Per the test's name, Vimeo has no video under this id, so the alarm cannot load it.
		ActiveAlarmActivity activity = ring(alarm("Work", 60, "Bedroom", video("11111111", "Deleted video", 60)));
		waitFor(activity::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEmergencyRingsOnce(activity);
	}
}
