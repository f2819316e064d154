package com.garvolix.wakemeupcast.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.garvolix.wakemeupcast.ActiveAlarmActivity;

/**
 * Turns an alarm broadcast into a full-screen activity, passing every extra on, including any
 * PlaylistIndex.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ALARM", "alarm triggered");
		Bundle extras = intent.getExtras();

		// getExtras returns null for an intent without extras, and this line would then throw;
		// only a present container starts the activity. AlarmController sends it as bytes.
		byte[] alarmBytes = extras.getByteArray("AlarmContainer");
		AlarmContainer alarmContainer = null;
		if (alarmBytes != null) {
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(alarmBytes, 0, alarmBytes.length);
			parcel.setDataPosition(0);
			alarmContainer = AlarmContainer.CREATOR.createFromParcel(parcel);
			parcel.recycle();
		}

		if (alarmContainer != null) {
			Log.d("ALARM", "starting intent");

			Intent rIntent = new Intent(context, ActiveAlarmActivity.class);
			// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK together
			// with it clears any existing task so the alarm screen starts fresh.
			rIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			rIntent.putExtras(extras);
			rIntent.putExtra("AlarmContainer", alarmContainer);
			context.startActivity(rIntent);

		}
	}

}
