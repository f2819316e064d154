package com.garvolix.wakemeupcast.debug;

/**
 * Receives one debug line as tag, method and result, each passed as a separate string.
 */
public interface DebugLog {
	
	// pass the String which should be written to the debug log together with the debug tag and the method it comes from
	public void writeDebugString(String tag, String method, String result);
	
}
