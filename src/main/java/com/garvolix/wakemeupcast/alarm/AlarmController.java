package com.garvolix.wakemeupcast.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import java.util.Date;

/**
 * Schedules and cancels alarm broadcasts to AlarmReceiver, keyed by mAlarmIdentifier.
 */
public class AlarmController {

	/**
	 * 
	 * @param ctx
	 * @param alarm is used in {@link AlarmReceiver} to analyze the actual request and perform cast action.
	 */
	public static void setNextAlarm(Context ctx,
			AlarmContainer alarm) {

		Intent intentAlarm = new Intent(ctx, AlarmReceiver.class);
		Bundle rBundle = new Bundle();

		rBundle.putByteArray("AlarmContainer", marshall(alarm));
		intentAlarm.putExtras(rBundle);

		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);

		// Schedules one firing only; the next occurrence has to be scheduled again later.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same identifier.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getNextAlarmTime()
				.getTime(), PendingIntent.getBroadcast(ctx, alarm.mAlarmIdentifier,
				intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT)

		);
		Log.d("ALARM", "alarm Scheduled for "+alarm.getNextAlarmTime().toString());
	}

	/**
	 * The alarm travels as bytes, since the system process adds its own extra to the broadcast
	 * and cannot unpack the app's Parcelable; AlarmReceiver turns them back into the container.
	 */
	private static byte[] marshall(AlarmContainer alarm) {
		Parcel parcel = Parcel.obtain();
		alarm.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	public static void cancelAlarm(Context ctx, AlarmContainer alarmContainer) {
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(ctx, AlarmReceiver.class);
		Bundle rBundle = new Bundle();
		rBundle.putParcelable("AlarmContainer", alarmContainer);
		intentAlarm.putExtras(rBundle);
		// Matches the scheduled intent by receiver class and request code; extras do not take part
		// in matching, so any container with the same identifier can cancel it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				alarmContainer.mAlarmIdentifier,
				intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pendingIntent);
		Log.d("ALARM", "removed alarm scheduled for "+alarmContainer.getNextAlarmTime().toString());
	}
	
	
	//when snoozing the alarmrequest has to be provided with a playlist index
	//otherwise it is necessary to set -1 index;
		public static void snoozeAlarm(Context ctx,AlarmContainer alarmContainer, Date currentTime, int snoozeTime, int playlistIndex) {

			Intent intentAlarm = new Intent(ctx, AlarmReceiver.class);
			Bundle rBundle = new Bundle();
			rBundle.putByteArray("AlarmContainer", marshall(alarmContainer));
			// The index is added only when it is 0 or above; without it, the receiver gets no
			// playlist index.
			if (playlistIndex>-1){
				rBundle.putInt("PlaylistIndex", playlistIndex);
			}
			
			intentAlarm.putExtras(rBundle);

			AlarmManager alarmManager = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);

			// ___snooze stuff
			Date nextSnoozeAlarm = currentTime;
			// Changes the caller's currentTime object, since nextSnoozeAlarm is the same instance.
			// Date lets the minute value roll over, so 23:55 plus 10 gives 00:05 the next day.
			nextSnoozeAlarm.setMinutes(currentTime.getMinutes()
					+ snoozeTime);

			
			// Reuses the alarm's request code, so the snooze replaces the alarm's pending
			// broadcast and cancelAlarm also cancels it.
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextSnoozeAlarm.getTime(),
					PendingIntent.getBroadcast(ctx, alarmContainer.mAlarmIdentifier, intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT)

			);
			
			
			Log.d("ALARM", "snoozed alarm Scheduled for "+nextSnoozeAlarm.getTime());
		}
		
	
	
}
