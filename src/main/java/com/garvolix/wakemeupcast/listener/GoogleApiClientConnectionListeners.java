/*
 * Callbacks for Cast client connection events: connecting, suspension or failure, receiver
 * application launch success or failure, application disconnection, and volume or application
 * status changes.
 */
package com.garvolix.wakemeupcast.listener;

import android.os.Bundle;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

public interface GoogleApiClientConnectionListeners {
	public void onConnected(Bundle connectionHint);
	public void onApplicationDisconnected(int statusCode);
	public void onConnectionFailed(ConnectionResult result);
	public void onConnectionSuspended(int cause);
	public void onLaunchApplicationSuccessful(Cast.ApplicationConnectionResult result);
	public void onLaunchApplicationFailed(Cast.ApplicationConnectionResult result);
	public void onVolumeChanged();
	public void onApplicationStatusChanged();
}
