/*
 * Callbacks for remote media player load and status request results, and for requests to reload
 * media or to load QR.
 */
package com.garvolix.wakemeupcast.listener;

import com.google.android.gms.cast.RemoteMediaPlayer;

public interface MediaActionListeners {
	public void onLoadMediaResult(RemoteMediaPlayer.MediaChannelResult result);
	public void onRequestStatusResult(RemoteMediaPlayer.MediaChannelResult result);
	public void onReloadMedia();
	public void onLoadQR();
}
