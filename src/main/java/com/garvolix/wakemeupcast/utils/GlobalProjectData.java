/*
 * Holds process-wide static state that screens share: the in-app billing helper and its listeners,
 * the purchase flag, flags that stop one-time dialogs from repeating, and the string keys used
 * with SharedPrefsController. It also builds the billing public key from four parts, checks Google
 * Play services with a one-time error dialog, and makes a random payload for each purchase. Static
 * fields are reset when the process restarts, so the "was shown" flags last only for one process
 * lifetime.
 */
package com.garvolix.wakemeupcast.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.garvolix.wakemeupcast.R;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.UUID;

public class GlobalProjectData {

	/**
	 * Shared so the billing callbacks registered in one place can be reached from the activity
	 * that finishes the purchase flow.
	 */
	public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	
	// Purchase code.
	public final static int C_PURCHASE_REQUEST_CODE = 10901;
	
	public static String mPurchasePayload;
	
	/**
	 * Mutable flags with no synchronization; they are plain statics read and written by whichever
	 * code runs.
	 */
	public static boolean mStoppedAlarm = false;
	public static boolean mStoppedAlarmAdWasShown = false;
	public static boolean mWasIntroducingDialogShown = false;
	public static boolean mSplashWasShown = false;
	public static boolean mGooglePlayServicesErrorDialogWasShown = false;
	
	// IAB
	public static IabHelper mHelper;
	
	// product SKUs	
	public final static String SKU_ADFREE = "wmcu_ad_free";
	
	// Purchase indicator.
	public static boolean mAdFreePurchased = false;
	
	// Shared prefs identifiers
	public static final String C_SP_PPL = "wakemeupcast_ppl";
	
	// Shared prefs descriptions and special stuff
	public static final String C_SP_PLAYLISTS = "10000";
	/**
	 * Each key maps to one typed preference entry, so keys must stay unique, and every key must
	 * keep one value type.
	 */
	public static final String C_SP_ALARMCONTAINERLIST = "1000";
	
	public static final String C_SP_SETTINGS_SNOOZETIME = "2000";
	public static final String C_SP_SETTINGS_AUTOENABLEWIFI = "3000";
	public static final String C_SP_SETTINGS_RINGTONEVOL = "4000";
	public static final String C_SP_SETTINGS_QRTIMEOUT = "5000";
	public static final String C_SP_USER_INTRODUCED = "6000";
	public static final String C_SP_SETTINGS_CASTVOLCTRL = "7000";
	public static final String C_SP_SETTINGS_TIMEFORMAT24H = "8000";
	public static final String C_SP_SETTINGS_MEDIA_CHECK = "9000";
	public static final String C_SP_ADFREE_PURCHASED ="20081201";

	
	// Base64 Public Key from Google Play (GDC = GooglePlayDeveloperConsole)
	public static final String C_GDC_PBL_K_ONE = "YOUR_BASE64_PUBLIC_KEY_PART_ONE";
	/**
	 * The four parts are joined in order by obtainBase64PublicKey.
	 */
	public static final String C_GDC_PBL_K_TWO = "YOUR_BASE64_PUBLIC_KEY_PART_TWO";
	public static final String C_GDC_PBL_K_THREE = "YOUR_BASE64_PUBLIC_KEY_PART_THREE";
	public static final String C_GDC_PBL_K_FOUR = "YOUR_BASE64_PUBLIC_KEY_PART_FOUR";

	
	/**
	 * Concatenates ONE through FOUR with no separator; reordering the arguments changes the
	 * resulting key.
	 */
	public static String obtainBase64PublicKey(){
		
		return String.format("%s%s%s%s", C_GDC_PBL_K_ONE,C_GDC_PBL_K_TWO,C_GDC_PBL_K_THREE,C_GDC_PBL_K_FOUR);
	}
	
	/**
	 * Returns false only on the first user-recoverable error in this process, when it also shows
	 * the dialog; every other status, and any later call, gives true.
	 */
	public static boolean checkGooglePlayServicesAvailable(Context ctx){
		
		boolean result = false;
		
		int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode) && !mGooglePlayServicesErrorDialogWasShown) {
		    
		    AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		    // The status code is placed into the string resource by String.format, so the resource
		    // needs one matching integer specifier such as %d.
		    bld.setMessage(String.format(ctx.getResources().getString(R.string.billing_gps_not_available), connectionStatusCode));
		    bld.setNeutralButton("OK", null);
			Log.d("Google Play Serives Test", "Showing alert dialog: " + connectionStatusCode);
		    bld.create().show();
		    
		    // Set after showing, so later calls skip both the dialog and the false result.
		    mGooglePlayServicesErrorDialogWasShown = true;
		}
		else{
			result = true;
		}
		
		return result;
	}

	/**
	 * A fixed prefix, a dot and a fresh random UUID, so each call gives a different payload.
	 */
	public static String generatePurchasePayload(Context ctx) {
		
		return String.format("QSfIt1aMHggG33h3M6YLK1JqmdQbmJ09kX0JRsWI/.%s",UUID.randomUUID().toString());
	}
	
}
