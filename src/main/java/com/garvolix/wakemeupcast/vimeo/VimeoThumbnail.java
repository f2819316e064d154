/*
 * Holds one thumbnail's URL, size tag and pixel size, and writes itself to and reads itself from a
 * Parcel so it can travel between Android components.
 */
package com.garvolix.wakemeupcast.vimeo;

import android.os.Parcel;
import android.os.Parcelable;

public class VimeoThumbnail implements Parcelable{

	public String location;
	public String identTag;
	public int width;
	public int height;
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The read order in createFromParcel must match this order (location, width, height,
		// identTag), or the fields are filled with the wrong values.
		dest.writeString(location);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(identTag);
		
	}
	
	public static final Parcelable.Creator<VimeoThumbnail> CREATOR = new Parcelable.Creator<VimeoThumbnail>() {
    
		@Override
		public VimeoThumbnail createFromParcel(Parcel source) {
	           
			VimeoThumbnail mVimeoThumbnail = new VimeoThumbnail();
	        mVimeoThumbnail.location = source.readString();
	        mVimeoThumbnail.width = source.readInt();
	        mVimeoThumbnail.height = source.readInt();
	        mVimeoThumbnail.identTag = source.readString();
	        
	        return mVimeoThumbnail;
		}

		@Override
		public VimeoThumbnail[] newArray(int size) {
			return new VimeoThumbnail[size];
		}

	};	

}
