/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

/** The player's state at one moment. */
public final class MediaStatus {
	public static final int PLAYER_STATE_UNKNOWN = 0;
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	public static final int IDLE_REASON_NONE = 0;
	public static final int IDLE_REASON_FINISHED = 1;
	public static final int IDLE_REASON_CANCELED = 2;
	public static final int IDLE_REASON_INTERRUPTED = 3;
	public static final int IDLE_REASON_ERROR = 4;

	private final int mPlayerState;
	private final int mIdleReason;
	private final MediaInfo mMediaInfo;

	MediaStatus(int playerState, int idleReason, MediaInfo mediaInfo) {
		mPlayerState = playerState;
		mIdleReason = idleReason;
		mMediaInfo = mediaInfo;
	}

	public int getPlayerState() {
		return mPlayerState;
	}

	public int getIdleReason() {
		return mIdleReason;
	}

	public MediaInfo getMediaInfo() {
		return mMediaInfo;
	}
}
