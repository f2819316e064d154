/*
 * Logs phone call state changes under the tag CallStateListener. The idle state is logged on its
 * own and the ringing state together with the incoming number; any other state, such as off-hook,
 * is passed over.
 */
package com.garvolix.wakemeupcast.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateListener extends PhoneStateListener{
	
	private Context mContext;
	
	public CallStateListener(Context ctx){
		super();
		mContext = ctx;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber){
		switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d("CallStateListener", "idle");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("CallStateListener", "incomming call: " + incomingNumber);
				break;
		}
	}
}
