/*
 * Holds one Vimeo video's metadata, including its thumbnails, and lets Android pass it between
 * components through a Parcel. The fields are written in writeToParcel and rebuilt in
 * CREATOR.createFromParcel, so both must keep the same field order.
 */
package com.garvolix.wakemeupcast.vimeo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VimeoVideoContainer implements Parcelable {
    public String videoID;
    public String videoTitle;
    public int videoDuration;
    /**
     * Created with the object, so addThumbnail and createFromParcel's readList always find a list
     * to append to.
     */
    public ArrayList<VimeoThumbnail> videoThumbnails =new ArrayList<>();
    public int width;
    public int height;
    public boolean isHD;



    public boolean addThumbnail(VimeoThumbnail videoThumbnail){
        return videoThumbnails.add(videoThumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoID);
        parcel.writeString(videoTitle);
        parcel.writeInt(videoDuration);
        parcel.writeList(videoThumbnails);
        parcel.writeInt(width);
        parcel.writeInt(height);
        // Parcel here carries the flag as a byte, 1 or 0, and reading treats any nonzero byte as
        // true.
        parcel.writeByte((byte) (isHD ? 1 : 0));
    }

    public static final Creator<VimeoVideoContainer> CREATOR = new Creator<VimeoVideoContainer>(){

        @Override
        public VimeoVideoContainer createFromParcel(Parcel parcel) {
            VimeoVideoContainer vvc = new VimeoVideoContainer();
            vvc.videoID = parcel.readString();
            vvc.videoTitle = parcel.readString();
            vvc.videoDuration = parcel.readInt();
            // readList appends into the existing empty list, resolving element classes with this
            // class's loader.
            parcel.readList(vvc.videoThumbnails,VimeoVideoContainer.class.getClassLoader());
            vvc.width = parcel.readInt();
            vvc.height = parcel.readInt();
            vvc.isHD = parcel.readByte() !=0;
            return vvc;
        }

        @Override
        public VimeoVideoContainer[] newArray(int i) {
            return new VimeoVideoContainer[i];
        }
    };
}
