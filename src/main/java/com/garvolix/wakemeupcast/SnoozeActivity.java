package com.garvolix.wakemeupcast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.alarm.AlarmController;
import com.garvolix.wakemeupcast.notification.CastNotification;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shown while an alarm snoozes: its name and the time the snooze ends, and a button that turns the
 * alarm off instead.
 */
public class SnoozeActivity extends Activity {

	/**
	 * The snooze screen while it lives, so that turning off an alarm elsewhere can close it.
	 */
	public static SnoozeActivity activityInstance;

	private AlarmContainer mAlarmContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		setContentView(R.layout.activity_snooze);

		mAlarmContainer = getIntent().getExtras().getParcelable("AlarmContainer");
		((TextView) findViewById(R.id.textView_sa_alarmName)).setText(mAlarmContainer.mName);

		// The snooze was scheduled just now, with the stored snooze length
		Calendar snoozeEnd = Calendar.getInstance();
		snoozeEnd.add(Calendar.MINUTE, Integer.parseInt(SharedPrefsController.loadStringFromPrefs(this, GlobalProjectData.C_SP_SETTINGS_SNOOZETIME, "5")));
		SimpleDateFormat datefmt;
		if (SharedPrefsController.loadBooleanFromPrefs(this, GlobalProjectData.C_SP_SETTINGS_TIMEFORMAT24H, true)) {
			datefmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			datefmt = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
		}
		((TextView) findViewById(R.id.textView_sa_snoozeEnd)).setText(
				String.format(getResources().getString(R.string.sa_snooze_until), datefmt.format(snoozeEnd.getTime())));

		new CastNotification(getApplicationContext(), mAlarmContainer.mVimeoVideoContainer, getIntent().getBooleanExtra("isSnoozing", true));

		findViewById(R.id.button_sa_turnOff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The snooze is cancelled and the alarm's next occurrence scheduled instead
				AlarmController.cancelAlarm(SnoozeActivity.this, mAlarmContainer);
				AlarmController.setNextAlarm(SnoozeActivity.this, mAlarmContainer);
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CastNotification.C_NOTIFICATION_ID);

				Intent i = new Intent(SnoozeActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}
}
