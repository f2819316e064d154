/* Stand-in for Google Play services, which is absent here: only the members this app calls. */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
	private final Uri mUrl;

	public WebImage(Uri url) {
		mUrl = url;
	}
}
