/*
 * Holds the fixtures the test classes share. It builds videos and alarms, saves and loads them
 * through SharedPrefsController, and reaches Robolectric's shadows of the alarm manager and
 * keyguard. It also drives UI steps such as long presses, dialog confirms and child activities
 * started for a result. Most helpers drain the main looper after acting, because the app posts its
 * work there. waitFor repeats that drain between real sleeps so background threads such as the
 * Vimeo search can finish.
 */
package com.garvolix.wakemeupcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.cast.MediaRouteContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.vimeo.VimeoThumbnail;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;
import com.google.android.gms.cast.Chromecast;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.vimeo.VimeoServer;

/** Fixtures and waiting shared by the tests. */
final class TestSupport {

	/** A video of the Vimeo stand-in's data file (stubs/standin/vimeo/videos.json). */
	static final String KNOWN_VIDEO = "76979871";

	/** Runs the Vimeo stand-in on loopback for a test class. */
	static ExternalResource vimeoStandIn() {
		// Used as a ClassRule, JUnit runs before once ahead of the class's tests and after once
		// when they are done.
		return new ExternalResource() {
			private VimeoServer mServer;

			@Override
			protected void before() throws Throwable {
				mServer = VimeoServer.start();
			}

			@Override
			protected void after() {
				mServer.stop();
			}
		};
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Fills the fields the screens read: a 1280x720 HD video with one thumbnail whose location
	 * points to no existing file.
	 */
	static VimeoVideoContainer video(String id, String title, int duration) {
		VimeoVideoContainer video = new VimeoVideoContainer();
		video.videoID = id;
		video.videoTitle = title;
		video.videoDuration = duration;
		video.width = 1280;
		video.height = 720;
		video.isHD = true;
		VimeoThumbnail thumbnail = new VimeoThumbnail();
		thumbnail.location = "file:/nonexistent/thumbnail.png";
		video.addThumbnail(thumbnail);
		return video;
	}

	/** An enabled alarm on every weekday, minutesFromNow ahead, for the stand-in device named. */
	static AlarmContainer alarm(String name, int minutesFromNow, String device, VimeoVideoContainer video) {
		AlarmContainer alarm = new AlarmContainer(true, true);
		// Time is taken from the current clock, and only the hour and minute are kept. For
		// example, 60 minutes ahead of 23:30 is stored as 00:30, with the date dropped.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutesFromNow);
		alarm.mName = name;
		alarm.mAlarmHour = time.get(Calendar.HOUR_OF_DAY);
		alarm.mAlarmMinutes = time.get(Calendar.MINUTE);
		alarm.mMondayDefined = alarm.mTuesdayDefined = alarm.mWednesdayDefined = alarm.mThursdayDefined = true;
		alarm.mFridayDefined = alarm.mSaturdayDefined = alarm.mSundayDefined = true;
		alarm.mAlarmEnabled = true;
		alarm.mRouteContainer = new MediaRouteContainer();
		alarm.mRouteContainer.routeName = device;
		// Uses the named device's id, which matches what the device picker returns for that
		// device.
		alarm.mRouteContainer.routeID = Chromecast.named(device).mCastDevice.getDeviceId();
		alarm.mVimeoVideoContainer = video;
		return alarm;
	}

	static void saveAlarms(AlarmContainer... alarms) {
		// Alarms are saved and loaded under the key "1000", so saveAlarms and storedAlarms must
		// use the same key.
		SharedPrefsController.saveAlarmContainerListToPrefs(context(), "1000", new ArrayList<AlarmContainer>(Arrays.asList(alarms)));
	}

	static ArrayList<AlarmContainer> storedAlarms() {
		return SharedPrefsController.loadAlarmContainerListFromPrefs(context(), "1000");
	}

	static ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	/** Whether the lock screen is on; a ringing alarm turns it off. */
	static boolean keyguardEnabled() {
		return shadowOf(((KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled();
	}

	/** Runs the main looper until the condition holds, while background threads do their part. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 s. Each pass drains the looper, checks, then sleeps 20 ms, so both
		// posted work and background threads make progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checking only after draining means results posted by background threads have been
			// delivered.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Long-presses the row at position, then shows what that opened. */
	static void longPress(ListView list, int position) {
		// Calls the listener directly with the laid-out row instead of simulating a touch, then
		// drains so any dialog it opens is shown.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the activity that from started for a result. */
	static <T extends Activity> T launchStarted(Activity from, Class<T> type) {
		// Peeking leaves the request queued, so returnResult can take the same request later.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void returnResult(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		// Takes the request that the peek left queued, so the result is paired with the intent
		// that started the child.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Searches the Vimeo stand-in and waits for the given number of rows. */
	static ListView search(MediaSelectionActivity activity, String text, int rows) throws InterruptedException {
		((EditText) activity.findViewById(R.id.editText_msa_search)).setText(text);
		activity.findViewById(R.id.button_msa_search).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.listview_msa_results);
		// Also requires that no toast was shown, so a search that ends in a toast times out
		// instead of passing.
		waitFor(() -> list.getAdapter().getCount() == rows && ShadowToast.shownToastCount() == 0);
		return list;
	}

	/** Picks a Cast device and a video found by searching, in the alarm editor. */
	static void chooseDeviceAndVideo(AlarmSetupActivity setup, String device, String search) throws InterruptedException {
		setup.findViewById(R.id.button_asa_device).performClick();
		CastDeviceSelectionActivity devices = launchStarted(setup, CastDeviceSelectionActivity.class);
		// The picker's route names are static and filled as routes arrive; the row is found by its
		// label with the (Chromecast) suffix.
		waitFor(() -> CastDeviceSelectionActivity.mRouteNames.contains(device + " (Chromecast)"));
		ListView deviceList = (ListView) devices.findViewById(R.id.listview_castdevice_selection);
		int position = CastDeviceSelectionActivity.mRouteNames.indexOf(device + " (Chromecast)");
		deviceList.performItemClick(row(deviceList, position), position, 0);
		returnResult(setup, devices);

		setup.findViewById(R.id.button_asa_video).performClick();
		MediaSelectionActivity media = launchStarted(setup, MediaSelectionActivity.class);
		// The search must return exactly one result, and that result is picked.
		ListView results = search(media, search, 1);
		results.performItemClick(row(results, 0), 0, 0);
		returnResult(setup, media);
	}

	/** Presses the latest dialog's positive button. */
	static void confirm() {
		// Acts on whichever dialog was shown last, so the caller must open the dialog first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The laid-out row at position. */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Forces a 480x2000 pixel measure and layout so the list creates its child views; a list
		// that has never been laid out has no children to return.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Children are indexed from the first visible row; for example, position 5 with first
		// visible 3 is child 2, and a row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
