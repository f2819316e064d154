package com.garvolix.wakemeupcast.debug;

/**
 * Receives one debug line as tag, timestamp and message, each passed as a separate string.
 */
public interface DebugLog {
	
	// pass the String which should be written to the debug log together with the debug tag and timestamp
	public void writeDebugString(String tag, String timestamp, String logmessage);
	
}
