/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

	public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

	public static String categoryForCast(String applicationId) {
		return CATEGORY_CAST + "/" + applicationId;
	}
}
