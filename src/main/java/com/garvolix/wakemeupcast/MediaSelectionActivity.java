package com.garvolix.wakemeupcast;

import android.app.Activity;

public class MediaSelectionActivity extends Activity {
}
