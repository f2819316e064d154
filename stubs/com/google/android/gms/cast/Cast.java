/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.IOException;

/** Each call goes to the stand-in Chromecast that the client is connected to. */
public final class Cast {

	public static final Api<CastOptions> API = new Api<CastOptions>();

	public static final CastApi CastApi = new CastApi();

	public interface ApplicationConnectionResult extends Result {
		String getSessionId();
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public static abstract class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}

		public void onVolumeChanged() {
		}
	}

	public static final class CastOptions {
		private final CastDevice mCastDevice;
		private final Listener mListener;

		private CastOptions(CastDevice castDevice, Listener listener) {
			mCastDevice = castDevice;
			mListener = listener;
		}

		public static Builder builder(CastDevice castDevice, Listener listener) {
			return new Builder(castDevice, listener);
		}

		public CastDevice getCastDevice() {
			return mCastDevice;
		}

		public Listener getListener() {
			return mListener;
		}

		public static final class Builder {
			private final CastDevice mCastDevice;
			private final Listener mListener;

			private Builder(CastDevice castDevice, Listener listener) {
				mCastDevice = castDevice;
				mListener = listener;
			}

			public CastOptions build() {
				return new CastOptions(mCastDevice, mListener);
			}
		}
	}

	public static final class CastApi {

		/**
		 * relaunchIfRunning is ignored here, so each call starts a new session.
		 */
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
			return new PendingResult<ApplicationConnectionResult>(client.getConnectedDevice().launchApplication(applicationId));
		}

		public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId) {
			return new PendingResult<ApplicationConnectionResult>(client.getConnectedDevice().joinApplication(applicationId, sessionId));
		}

		public void stopApplication(GoogleApiClient client) {
			client.getConnectedDevice().stopApplication();
		}

		/**
		 * Gives the app id, not the receiver's status text that Play services return.
		 */
		public String getApplicationStatus(GoogleApiClient client) {
			return client.getConnectedDevice().mApplicationId;
		}

		public double getVolume(GoogleApiClient client) {
			return client.getConnectedDevice().mVolume;
		}

		public void setVolume(GoogleApiClient client, double volume) throws IOException {
			client.getConnectedDevice().setVolume(volume);
		}

		/**
		 * The namespace is ignored, and a callback other than a RemoteMediaPlayer throws
		 * ClassCastException, unlike Play services.
		 */
		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callback) throws IOException {
			client.getConnectedDevice().mPlayer = (RemoteMediaPlayer) callback;
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
			client.getConnectedDevice().mPlayer = null;
		}
	}
}
