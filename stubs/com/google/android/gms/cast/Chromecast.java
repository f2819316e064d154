/*
 * Stand-in for a Chromecast on the network, which is absent here. The devices on the network are
 * the names listed, comma-separated, in the system property wakemeupcast.cast.devices. Each keeps
 * its state in public fields where a run can read it, answers on the main looper as a real one
 * does, and finishMedia() lets a run end the current media.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Chromecast {

	public static final String DEVICES_PROPERTY = "wakemeupcast.cast.devices";

	private static final int STATUS_FAILED = 2100;
	private static final int STATUS_APPLICATION_NOT_RUNNING = 2005;

	private static final Map<String, Chromecast> sDevices = new HashMap<String, Chromecast>();

	public final CastDevice mCastDevice;
	public String mApplicationId;
	public String mSessionId;
	public double mVolume = 0.5;
	public MediaInfo mMedia;
	public int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
	public int mIdleReason = MediaStatus.IDLE_REASON_NONE;
	/** Every content id loaded, in order. */
	public final List<String> mLoads = new ArrayList<String>();

	RemoteMediaPlayer mPlayer;
	private Cast.Listener mListener;

	private Chromecast(String name) {
		// the id follows from the name, so it is the same in every run
		mCastDevice = new CastDevice(UUID.nameUUIDFromBytes(name.getBytes()).toString(), name);
	}

	public static synchronized Chromecast named(String name) {
		Chromecast device = sDevices.get(name);
		if (device == null) {
			device = new Chromecast(name);
			sDevices.put(name, device);
		}
		return device;
	}

	public static List<Chromecast> onNetwork() {
		List<Chromecast> devices = new ArrayList<Chromecast>();
		for (String name : System.getProperty(DEVICES_PROPERTY, "").split(",")) {
			if (name.trim().length() > 0) {
				devices.add(named(name.trim()));
			}
		}
		return devices;
	}

	public boolean isOnNetwork() {
		return onNetwork().contains(this);
	}

	/** Ends the current media as if it had played to its end. */
	public void finishMedia() {
		setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
	}

	public void connect(Cast.Listener listener) {
		mListener = listener;
	}

	Cast.ApplicationConnectionResult launchApplication(String applicationId) {
		mApplicationId = applicationId;
		mSessionId = UUID.randomUUID().toString();
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onApplicationStatusChanged();
			}
		});
		return connectionResult(0);
	}

	Cast.ApplicationConnectionResult joinApplication(String applicationId, String sessionId) {
		boolean running = applicationId.equals(mApplicationId) && sessionId.equals(mSessionId);
		return connectionResult(running ? 0 : STATUS_APPLICATION_NOT_RUNNING);
	}

	void stopApplication() {
		mApplicationId = null;
		mSessionId = null;
		mMedia = null;
		mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
		mIdleReason = MediaStatus.IDLE_REASON_NONE;
	}

	void setVolume(double volume) {
		mVolume = Math.max(0, Math.min(1, volume));
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onVolumeChanged();
			}
		});
	}

	/** A load needs the receiver app running and a content id. */
	RemoteMediaPlayer.MediaChannelResult load(MediaInfo mediaInfo, boolean autoplay) {
		if (mApplicationId == null || mediaInfo.getContentId() == null) {
			return mediaResult(STATUS_FAILED);
		}
		mMedia = mediaInfo;
		mLoads.add(mediaInfo.getContentId());
		setPlayerState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
		return mediaResult(0);
	}

	RemoteMediaPlayer.MediaChannelResult play() {
		if (mMedia == null) {
			return mediaResult(STATUS_FAILED);
		}
		setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
		return mediaResult(0);
	}

	RemoteMediaPlayer.MediaChannelResult stop() {
		if (mMedia == null) {
			return mediaResult(STATUS_FAILED);
		}
		mMedia = null;
		setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
		return mediaResult(0);
	}

	RemoteMediaPlayer.MediaChannelResult requestStatus() {
		setPlayerState(mPlayerState, mIdleReason);
		return mediaResult(0);
	}

	private void setPlayerState(int playerState, int idleReason) {
		mPlayerState = playerState;
		mIdleReason = idleReason;
		final MediaStatus status = new MediaStatus(playerState, idleReason, mMedia);
		post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) mPlayer.onStatusUpdated(status);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private Cast.ApplicationConnectionResult connectionResult(int statusCode) {
		final Status status = new Status(statusCode);
		final String sessionId = mSessionId;
		return new Cast.ApplicationConnectionResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public String getSessionId() {
				return sessionId;
			}
		};
	}

	private static RemoteMediaPlayer.MediaChannelResult mediaResult(int statusCode) {
		final Status status = new Status(statusCode);
		return new RemoteMediaPlayer.MediaChannelResult() {
			@Override
			public Status getStatus() {
				return status;
			}
		};
	}
}
