/*
 * Holds a media route's ID, name and description so they can be passed between Android components
 * as a Parcelable. The three strings are written and read in one fixed order.
 */
package com.garvolix.wakemeupcast.cast;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaRouteContainer implements Parcelable {
    public String routeID;
    public String routeName;
    public String routeDescription;

    /**
     * Reads the fields in exactly the order writeToParcel writes them (ID, name, description);
     * changing one order without the other mixes up the fields.
     */
    public static final Creator<MediaRouteContainer> CREATOR = new Creator<MediaRouteContainer>() {
        @Override
        public MediaRouteContainer createFromParcel(Parcel source) {
            MediaRouteContainer mMediaRouteContainer = new MediaRouteContainer();
            mMediaRouteContainer.routeID = source.readString();
            mMediaRouteContainer.routeName = source.readString();
            mMediaRouteContainer.routeDescription = source.readString();
            return mMediaRouteContainer;
        }

        @Override
        public MediaRouteContainer[] newArray(int size) {
            return new MediaRouteContainer[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeID);
        dest.writeString(routeName);
        dest.writeString(routeDescription);
    }
}
