/*
 * Re-registers alarms when a broadcast arrives. It loads the stored AlarmContainer list from
 * shared preferences, hands each non-null entry to AlarmController.setNextAlarm, and logs either
 * the count or that no alarms exist.
 */
package com.garvolix.wakemeupcast.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import java.util.ArrayList;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("boot complete", "rescheduling alarm clocks");
        ArrayList<AlarmContainer> mAlarmList = SharedPrefsController.loadAlarmContainerListFromPrefs(context,GlobalProjectData.C_SP_ALARMCONTAINERLIST);
        Log.d("boot complete", "obtaining stored alarm clocks( count=" + mAlarmList.size() +")");
        if (mAlarmList.size() > 0){
            for (int i = 0; i < mAlarmList.size(); i++) {
                AlarmContainer c = mAlarmList.get(i);
                // Null entries in the stored list are skipped rather than scheduled.
                if (c != null){
                    // getNextAlarmTime is called here only for the log line; the scheduling itself
                    // happens in setNextAlarm.
                    Log.d("boot complete", "scheduling alarm " + c.mAlarmIdentifier + " at " + c.getNextAlarmTime().toString());
                    AlarmController.setNextAlarm(context, c);
                }
            }
        }else{
            Log.d("boot complete", "there are no alarm clocks defined");
        }
    }
}
