/*
 * Stores and reads values in the app's default SharedPreferences. Lists of alarm or playlist
 * containers are turned into one JSON string with Gson and read back through a TypeToken that
 * carries the element type. Ints, strings and booleans use the native typed entries. Every save
 * method opens a fresh editor, puts one entry and commits it synchronously, returning whether the
 * write reached storage. A key must be saved and loaded with the same type, since a typed getter
 * on a value of another type throws ClassCastException.
 */
package com.garvolix.wakemeupcast.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPrefsController {
	
	/**
	 * Writes the whole list as one JSON array string, replacing any earlier value under ident; an
	 * empty list is stored as "[]".
	 */
	public static boolean saveAlarmContainerListToPrefs(Context ctx, String ident, ArrayList<AlarmContainer> list){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// Save to shared prefs
		Gson gson = new Gson();
		String json = gson.toJson(list);
		prefsEditor.putString(ident, json);
		
		// commit writes synchronously on the calling thread and reports success, unlike apply, so
		// callers can react to a failed write.
		boolean result = prefsEditor.commit();
		return result;
	}
	
	
	/**
	 * Mirrors the alarm-list saver; data stored here must be read with
	 * loadPlaylistContainerListFromPrefs so Gson rebuilds the right element type.
	 */
	public static boolean savePlaylistContainerListToPrefs(Context ctx, String ident, ArrayList<PlaylistContainer> list){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// Save to shared prefs
		Gson gson = new Gson();
		String json = gson.toJson(list);
		prefsEditor.putString(ident, json);
		
		boolean result = prefsEditor.commit();
		return result;
	}
	

	/**
	 * Every scalar saver replaces the single value under ident, including one of a different type.
	 */
	public static boolean saveIntToPrefs(Context ctx, String ident, int value){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.putInt(ident, value);
		boolean result = prefsEditor.commit();
		
		return result;		
	}
	
	public static boolean saveStringToPrefs(Context ctx, String ident, String value){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.putString(ident, value);
		boolean result = prefsEditor.commit();
		
		return result;		
	}
	
	public static boolean saveBooleanToPrefs(Context ctx, String ident, boolean value){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.putBoolean(ident, value);
		boolean result = prefsEditor.commit();
		
		return result;		
	}	
	
		
	/**
	 * A key that was never saved yields "", which Gson parses to null, so callers get null rather
	 * than an empty list.
	 */
	public static ArrayList<AlarmContainer> loadAlarmContainerListFromPrefs(Context ctx, String ident){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Parse from shared prefs
		Gson gson = new Gson();
		String json = prefs.getString(ident, "");
		// The anonymous TypeToken subclass keeps the generic element type that erasure would drop;
		// without it Gson would fill the list with maps instead of AlarmContainer objects.
		Type t = new TypeToken<ArrayList<AlarmContainer>>(){}.getType();
		ArrayList<AlarmContainer> list = gson.fromJson(json, t);
		
		return list;
	}	
	
	public static ArrayList<PlaylistContainer> loadPlaylistContainerListFromPrefs(Context ctx, String ident){
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Parse from shared prefs
		Gson gson = new Gson();
		String json = prefs.getString(ident, "");
		Type t = new TypeToken<ArrayList<PlaylistContainer>>(){}.getType();
		ArrayList<PlaylistContainer> list = gson.fromJson(json, t);
		
		return list;
	}	
	
	/**
	 * defaultValue is returned only when ident has no entry; a stored value of another type throws
	 * instead.
	 */
	public static int loadIntFromPrefs(Context ctx, String ident, int defaultValue){
		
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		int result = prefs.getInt(ident, defaultValue);
		return result;
	}	
	
	public static String loadStringFromPrefs(Context ctx, String ident, String defaultValue){
		
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		String result = prefs.getString(ident, defaultValue);
		return result;
	}	
	
	public static boolean loadBooleanFromPrefs(Context ctx, String ident, boolean defaultValue){
		
		// Parse preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		boolean result = prefs.getBoolean(ident, defaultValue);
		return result;
	}
}
