package com.garvolix.wakemeupcast;

import android.app.Activity;

public class SnoozeActivity extends Activity {
	public static SnoozeActivity activityInstance;
}
