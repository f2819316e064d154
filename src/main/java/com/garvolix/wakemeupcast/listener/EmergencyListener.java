/*
 * Callback that receives an integer code when an emergency is reported.
 */
package com.garvolix.wakemeupcast.listener;

public interface EmergencyListener {
	public void onEmergency(int emergencyCode);
}
