/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** The media channel to the receiver app: commands go to the connected stand-in Chromecast. */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface MediaChannelResult extends Result {
	}

	private MediaStatus mMediaStatus;
	private OnStatusUpdatedListener mOnStatusUpdatedListener;

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public MediaStatus getMediaStatus() {
		return mMediaStatus;
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		mOnStatusUpdatedListener = listener;
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
		return new PendingResult<MediaChannelResult>(client.getConnectedDevice().load(mediaInfo, autoplay));
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return new PendingResult<MediaChannelResult>(client.getConnectedDevice().play());
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		return new PendingResult<MediaChannelResult>(client.getConnectedDevice().stop());
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
		return new PendingResult<MediaChannelResult>(client.getConnectedDevice().requestStatus());
	}

	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
	}

	/** The device reports a new status. */
	void onStatusUpdated(MediaStatus status) {
		mMediaStatus = status;
		if (mOnStatusUpdatedListener != null) {
			mOnStatusUpdatedListener.onStatusUpdated();
		}
	}
}
