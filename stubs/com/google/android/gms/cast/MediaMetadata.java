/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final int MEDIA_TYPE_PHOTO = 4;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

	private final int mMediaType;
	private final Bundle mValues = new Bundle();
	private final List<WebImage> mImages = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		mMediaType = mediaType;
	}

	public void putString(String key, String value) {
		mValues.putString(key, value);
	}

	public String getString(String key) {
		return mValues.getString(key);
	}

	public void addImage(WebImage image) {
		mImages.add(image);
	}
}
