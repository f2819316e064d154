/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String mContentId;
	private String mContentType;
	private int mStreamType;
	private MediaMetadata mMetadata;

	private MediaInfo(String contentId) {
		mContentId = contentId;
	}

	public String getContentId() {
		return mContentId;
	}

	public MediaMetadata getMetadata() {
		return mMetadata;
	}

	public static class Builder {
		private final MediaInfo mMediaInfo;

		public Builder(String contentId) {
			mMediaInfo = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			mMediaInfo.mContentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			mMediaInfo.mStreamType = streamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			mMediaInfo.mMetadata = metadata;
			return this;
		}

		/**
		 * Nothing is checked here, while Play services throw IllegalArgumentException when the
		 * content type or stream type is unset.
		 */
		public MediaInfo build() {
			return mMediaInfo;
		}
	}
}
