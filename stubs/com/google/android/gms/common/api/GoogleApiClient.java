/* Stand-in for Google Play services, which is absent here: only the members this app calls. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.Chromecast;
import com.google.android.gms.common.ConnectionResult;

/**
 * A client of the one API this app uses, Cast: connecting reaches the stand-in Chromecast of the
 * Cast options, and fails when that device is not on the network.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Cast.CastOptions mCastOptions;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final OnConnectionFailedListener mConnectionFailedListener;
	private boolean mConnected;
	private boolean mConnecting;

	private GoogleApiClient(Builder builder) {
		mCastOptions = (Cast.CastOptions) builder.mOptions;
		mConnectionCallbacks = builder.mConnectionCallbacks;
		mConnectionFailedListener = builder.mConnectionFailedListener;
	}

	public void connect() {
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return; // disconnected while connecting
				}
				mConnecting = false;
				Chromecast device = Chromecast.named(mCastOptions.getCastDevice().getFriendlyName());
				if (device.isOnNetwork()) {
					mConnected = true;
					device.connect(mCastOptions.getListener());
					mConnectionCallbacks.onConnected(null);
				} else {
					mConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		mConnecting = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** The device this client talks to; IllegalStateException while it is not connected. */
	public Chromecast getConnectedDevice() {
		if (!mConnected) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return Chromecast.named(mCastOptions.getCastDevice().getFriendlyName());
	}

	public static class Builder {
		private Object mOptions;
		private ConnectionCallbacks mConnectionCallbacks;
		private OnConnectionFailedListener mConnectionFailedListener;

		public Builder(Context context) {
		}

		public <O> Builder addApi(Api<O> api, O options) {
			mOptions = options;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mConnectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mConnectionFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
