/*
 * Shows a full-screen alarm screen that wakes the device, disables the keyguard, loops the default
 * ringtone on the alarm stream and can vibrate in pulses, with snooze, stop and vibration-toggle
 * controls plus a clock that updates every second. The activity and its nested fragment share
 * state through static fields: the fragment fills in the view fields and starts the clock thread,
 * while the activity starts the vibration thread and the media player. onCreate reads the
 * AlarmContainer extra before the fragment's view is built, and onCreateView depends on that
 * value. Snooze hands the alarm to SnoozeActivity, and stop reschedules it and returns to
 * MainActivity.
 */
package com.garvolix.wakemeupcast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.alarm.AlarmController;
import com.garvolix.wakemeupcast.debug.DebugLog;
import com.garvolix.wakemeupcast.notification.CastNotification;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EmergencyAlarmActivity extends Activity implements DebugLog {
	/**
	 * The static view fields are set in PlaceholderFragment.onCreateView and read by activity
	 * callbacks and the clock runnable. They are static so the static nested fragment can reach
	 * them.
	 */
	private static Button 		mBtnSnooze;
	private static Button 		mBtnTurnOff;
	private static ToggleButton mBtnToggleVibration;
	private static TextView		mTxtAlarmName;
	private static TextView		mTxtClockTime;
	private static TextView		mTxtCurrentDay;
	/**
	 * Null means no vibration thread is running. Because the field is static it outlives one
	 * activity instance, and onCreate will not start a second thread while it is set.
	 */
	private static Thread		mVibrateThread;
	private static Thread		mClockThread;
	private PowerManager.WakeLock            mWakeLockFull;
	private KeyguardManager.KeyguardLock     mKeyguardLock;
	private KeyguardManager     mKeyguardManager;
	private PowerManager        mPowerManager;
	/**
	 * Static and reused across onResume calls rather than recreated on each one.
	 */
	private static MediaPlayer  mMediaPlayer;
	private Vibrator            mVibrator;
	private AudioManager        mAudioManager;
	/**
	 * Holds the alarm taken from the "AlarmContainer" intent extra. The fragment shows its name,
	 * and snooze and stop pass it to AlarmController.
	 */
	private static AlarmContainer mAlarmContainer;

	protected void createVibrator() {
		// Get Vibrator instance
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Runs only on API 19 and up, and only on focus gain, so the flags are reapplied each time the
	 * window regains focus. Older versions rely on FLAG_FULLSCREEN set in onCreate.
	 */
	@TargetApi(19)
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (Build.VERSION.SDK_INT >= 19 && hasFocus)
		{
			// immersive sticky fullscreen, hidden navigation
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	protected void createAudioManager() {
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Creates the lock once and reuses it afterwards. FULL_WAKE_LOCK keeps the screen on, and
	 * ACQUIRE_CAUSES_WAKEUP turns it on at acquire time.
	 */
	protected void createWakeLocks() {
		if (mWakeLockFull == null) {
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLockFull = mPowerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakemeupcast - FULL WAKE LOCK");
		}
	}

	/**
	 * Called from both onCreate and onStart. The isHeld check keeps the reference-counted lock at
	 * one hold, so the single release in onStop frees it.
	 */
	public void wakeDevice() {
		createWakeLocks();
		if (!mWakeLockFull.isHeld()) {
			mWakeLockFull.acquire();
		}
		// One lock per screen, so that onDestroy can enable the keyguard again.
		if (mKeyguardLock == null) {
			mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("wakemeupcast - KEYGUARDLOCK");
		}
		mKeyguardLock.disableKeyguard();
	}

	/**
	 * Build the notification
	 */
	private void buildOrUpdateNotification(boolean isSnoozing) {
		// Only the constructor's effect is used, and the object is not kept.
		new CastNotification(this.getApplicationContext(), null, isSnoozing);
	}
	
	/**
	 * Cancel an active notification
	 */
	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the same CastNotification.C_NOTIFICATION_ID that the notification uses.
		notificationManager.cancel(CastNotification.C_NOTIFICATION_ID);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Create the (base) activity
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Create contents
		setContentView(R.layout.activity_emergency_alarm);

		// Adds the fragment only on first creation. On recreation the fragment manager restores
		// it, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment())
			.commit();
		}

		// acquire wake locks and system services
		createWakeLocks();
		createAudioManager();
		createVibrator();
		// wakeDevice calls createWakeLocks again, and the null guard there stops a second lock
		// from being made.
		wakeDevice();
		
		// get activity params
		Bundle extras = getIntent().getExtras();
		// Without extras, the static mAlarmContainer keeps whatever value an earlier instance left
		// there.
		if (extras != null) {
			mAlarmContainer = extras.getParcelable("AlarmContainer");
		}
		// Starts pulsing only when the alarm asks for vibration and no thread already exists.
		if ((mAlarmContainer != null) && (mAlarmContainer.mVibrate) && (mVibrateThread == null)) {
			Runnable vibrateRunnableThread = new VibrateRunner();
			mVibrateThread = new Thread(vibrateRunnableThread);
			mVibrateThread.start();	
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		wakeDevice();
		buildOrUpdateNotification(false);
		if (mVibrateThread != null) {
			// setChecked fires the toggle listener. If the thread has ended but the field is still
			// set, unchecking clears the field through the listener's else branch.
			mBtnToggleVibration.setChecked(mVibrateThread.isAlive());
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the single hold from wakeDevice; onStart acquires it again.
		if (mWakeLockFull.isHeld()) {
			mWakeLockFull.release();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Returning true consumes the volume keys, so they cannot change volume while this screen
		// is shown. All other keys get the default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tries the default ringtone first, then the notification sound, then the alarm sound,
		// keeping the first non-null URI.
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// Falls back to the notification sound when no default ringtone is set, then to the alarm
		// sound.
		if (alarmSound == null) {
			alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alarmSound == null) {
				alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);
			}
		}

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		try {
			mMediaPlayer.setDataSource(this, alarmSound);
			createAudioManager();
			// Sets the alarm-stream volume from the saved setting, defaulting to 100, and shows
			// the volume UI with a sound.
			mAudioManager.setStreamVolume(
					AudioManager.STREAM_ALARM,
					SharedPrefsController.loadIntFromPrefs(
							getApplicationContext(), GlobalProjectData.C_SP_SETTINGS_RINGTONEVOL,
							100),
							AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
					);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(true);
			// prepare runs synchronously before start. Looping keeps the sound going until a
			// button resets the player.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lock screen returns and the clock thread of this screen ends.
		mKeyguardLock.reenableKeyguard();
		if (mClockThread != null) {
			// Interrupting ends the ClockRunner loop, either at its flag check or through
			// InterruptedException during sleep, which sets the flag again.
			mClockThread.interrupt();
		}
	}

	@Override
	public void onBackPressed() {
		// disable back button
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.emergency_alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Vibrator.vibrate returns at once, so each cycle is 750 ms of vibration and 1000 ms of pause,
	 * 1750 ms in total. Re-setting the interrupt flag on InterruptedException ends the loop, while
	 * other exceptions are ignored and the loop continues.
	 */
	private class VibrateRunner implements Runnable {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					mVibrator.vibrate(750L);
					Thread.sleep(1750L);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (final Exception e) {

				}
			}
		}
		
	}

	/**
	 * Refreshes the clock text about once a second until interrupted, handling exceptions the same
	 * way as VibrateRunner.
	 */
	private class ClockRunner implements Runnable {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					obtainCurrentTime();
					Thread.sleep(1000L);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (final Exception e) {

				}
			}
		}

	}

	/**
	 * Static nested fragment that builds the alarm UI and stores its views in the activity's
	 * static fields.
	 */
	public static class PlaceholderFragment extends Fragment implements DebugLog {

		public PlaceholderFragment() {
			// constructor: does nothing
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(
					R.layout.fragment_emergency_alarm, container, false);
			mBtnSnooze = (Button) rootView.findViewById(R.id.button_snoozeAlarm);
			mBtnTurnOff = (Button) rootView.findViewById(R.id.button_stopAlarm);
			mBtnToggleVibration = (ToggleButton) rootView.findViewById(R.id.toggleButton_stopVibrationEmergency);
			mTxtAlarmName = (TextView) rootView.findViewById(R.id.textView_ea_alarmName);
			mTxtClockTime = (TextView) rootView.findViewById(R.id.textView_ea_currentClockTime);
			mTxtCurrentDay = (TextView) rootView.findViewById(R.id.textView_ea_currentDay);

			// set alarm name
			mTxtAlarmName.setText(mAlarmContainer.mName);
			mTxtAlarmName.setSelected(true);
			mTxtClockTime.setSelected(true);
			mTxtCurrentDay.setSelected(true);
			// set current day
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat datefmt = new SimpleDateFormat(
					getResources().getString(R.string.ea_timeformat),
					Locale.getDefault());
			mTxtCurrentDay.setText(
					String.format(
							getResources().getString(R.string.ea_current_day), 
							datefmt.format(cal.getTime())));

			// set snooze button state
			String snoozeTime = SharedPrefsController.loadStringFromPrefs(getActivity(),
					GlobalProjectData.C_SP_SETTINGS_SNOOZETIME, "5");
			mBtnSnooze.setText(
					getResources().getString(R.string.ea_snooze)
					+ " (" + snoozeTime + " min.) ");
			
			// add onClickListeners
			mBtnSnooze.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// delete notification
					((EmergencyAlarmActivity)getActivity()).cancelNotification();

					if ((mVibrateThread != null)
							&& (mVibrateThread.isAlive())) {
						mVibrateThread.interrupt();
						mVibrateThread = null;
					}
					if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
						mMediaPlayer.reset();
					}

					// snooze alarm
					Date now = new Date();
					String snoozeTime =
							SharedPrefsController.loadStringFromPrefs(
									getActivity(), GlobalProjectData.C_SP_SETTINGS_SNOOZETIME,
									"5");
					AlarmController.cancelAlarm(getActivity(), mAlarmContainer);
					AlarmController.snoozeAlarm(getActivity(), mAlarmContainer, now,
							Integer.parseInt(snoozeTime),0);
					// SnoozeActivity receives the same alarm with isSnoozing set to true, and this
					// screen then finishes.
					Intent snoozingIntent = new Intent(getActivity(),
							SnoozeActivity.class);
					Bundle rBundle = new Bundle();
					rBundle.putParcelable("AlarmContainer", mAlarmContainer);
					snoozingIntent.putExtras(rBundle);
					snoozingIntent.putExtra("isSnoozing", true);
					getActivity().startActivity(snoozingIntent);
					getActivity().finish();
				}
			});
			
			// Stop silences the alarm the same way as snooze, but passes the alarm to setNextAlarm
			// instead of snoozing it.
			mBtnTurnOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// delete notification
					((EmergencyAlarmActivity)getActivity()).cancelNotification();

					if ((mVibrateThread != null)
							&& (mVibrateThread.isAlive())) {
						mVibrateThread.interrupt();
						mVibrateThread = null;
					}
					if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
						mMediaPlayer.reset();
					}

					// deactivate alarm
					AlarmController.cancelAlarm(getActivity(), mAlarmContainer);
					AlarmController.setNextAlarm(getActivity(), mAlarmContainer);

					// finish snoozing if needed
					if (SnoozeActivity.activityInstance != null)
					{
						// Closes any open snooze screen through its static instance.
						SnoozeActivity.activityInstance.finish();
					}
					
					// go back to main activity
					GlobalProjectData.mStoppedAlarm = true;
					// CLEAR_TASK only takes effect together with NEW_TASK, and together they start
					// MainActivity with no alarm screens left behind it.
					Intent i = new Intent(getActivity(), MainActivity.class);
					// Clears the task so MainActivity opens on top with no alarm screens behind
					// it; CLEAR_TASK only acts together with NEW_TASK.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					getActivity().finish();
				}
			});
			
			mBtnToggleVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reads the button's state directly, which equals isChecked. A thread is
					// started only when none is recorded.
					if (mBtnToggleVibration.isChecked()) {
						// start vibrator thread
						if (mVibrateThread == null) {
							Runnable vibrateRunnableThread = ((EmergencyAlarmActivity)getActivity()).new VibrateRunner();
							mVibrateThread = new Thread(vibrateRunnableThread);
							mVibrateThread.start();	
						}
					} else {
						// stop vibrator thread
						if (mVibrateThread != null) {
							// The field is cleared before the old thread is interrupted, so the
							// next check will start a fresh thread.
							final Thread moribund = mVibrateThread;
							mVibrateThread = null; // set to null for thread safety
							moribund.interrupt();
						}
						
					}
				}
			});

			// start clock update thread
			Runnable clocktimeRunnableThread = ((EmergencyAlarmActivity)getActivity()).new ClockRunner();
			mClockThread = new Thread(clocktimeRunnableThread);
			mClockThread.start();

			return rootView;
		}
		
		@Override
		public void writeDebugString(String tag, String method, String result) {
			String value_formatted = String.format("%s->%s",method, result);
			Log.d(tag, value_formatted);
		}
	}


	@Override
	public void writeDebugString(String tag, String method, String result) {
		String value_formatted = String.format("%s->%s",method, result);
		Log.d(tag, value_formatted);
	}

	/**
	 * Pads single digits, so 7 gives "07" and 12 stays "12".
	 */
	public String leadingZero(int number)
	{
		String tmp = String.valueOf(number);
		if (number < 10)
		{
			tmp = "0" + tmp;
		}
		return tmp;
	}
	
	/**
	 * ClockRunner calls this off the UI thread, so the text update is posted with runOnUiThread.
	 */
	public void obtainCurrentTime() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// get current time
				Calendar calendar = Calendar.getInstance();
				// The setting defaults to true, meaning 24-hour time, so 21:05 shows as "21:05".
				// Otherwise "hh:mm aaa" shows it as "09:05 PM".
				if (SharedPrefsController.loadBooleanFromPrefs(
						getApplicationContext(), GlobalProjectData.C_SP_SETTINGS_TIMEFORMAT24H, true)) {
					// 24-hour format
					int hours = calendar.get(Calendar.HOUR_OF_DAY);
					int minutes = calendar.get(Calendar.MINUTE);
					String curTime = leadingZero(hours) +":"+ leadingZero(minutes);
					mTxtClockTime.setText(curTime);
				} else {
					// am/pm format
					String delegate = "hh:mm aaa";
					String curTime = (String) DateFormat.format(delegate, calendar.getTime());
					mTxtClockTime.setText(curTime);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
}
