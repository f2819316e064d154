/*
 * Receives each new Cast MediaStatus when the remote player's status is updated.
 */
package com.garvolix.wakemeupcast.listener;

import com.google.android.gms.cast.MediaStatus;

public interface RemoteMediaPlayerUpdateListeners {
	public void onStatusUpdated(MediaStatus status);
}
