/* Stand-in for Google Play services' Cast API, which is absent here: only the members this app calls. */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A Cast device as a MediaRouter route's extras carry it. */
public class CastDevice implements Parcelable {
	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final String mDeviceId;
	private final String mFriendlyName;

	CastDevice(String deviceId, String friendlyName) {
		mDeviceId = deviceId;
		mFriendlyName = friendlyName;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		if (extras == null) {
			return null;
		}
		extras.setClassLoader(CastDevice.class.getClassLoader());
		return extras.getParcelable(EXTRA_CAST_DEVICE);
	}

	public void putInBundle(Bundle bundle) {
		bundle.putParcelable(EXTRA_CAST_DEVICE, this);
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the id and friendly name are parceled, while Play services' CastDevice also carries
		// the address, model and more.
		dest.writeString(mDeviceId);
		dest.writeString(mFriendlyName);
	}

	public static final Creator<CastDevice> CREATOR = new Creator<CastDevice>() {
		@Override
		public CastDevice createFromParcel(Parcel source) {
			return new CastDevice(source.readString(), source.readString());
		}

		@Override
		public CastDevice[] newArray(int size) {
			return new CastDevice[size];
		}
	};
}
