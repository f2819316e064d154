package com.garvolix.wakemeupcast;

import android.app.Activity;

public class ActiveAlarmActivity extends Activity {
}
