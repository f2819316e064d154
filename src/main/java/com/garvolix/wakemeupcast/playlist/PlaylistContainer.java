/*
 * Holds a named list of videos with an integer id and flattens it to and from a Parcel. The
 * constructor draws a fresh id from AlarmContainer's generator. The parcel creator builds through
 * that same constructor, then overwrites id, name and list with values read in the order
 * writeToParcel wrote them.
 */
package com.garvolix.wakemeupcast.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

import java.util.ArrayList;

/**
 * Parcelable playlist: a named list of Vimeo videos, identified by mUID, which alarms store in
 * mPlaylistContainerUID.
 */
public class PlaylistContainer implements Parcelable {

	public int mUID;

	public String mName;

	public ArrayList<VimeoVideoContainer> mVideos = new ArrayList<VimeoVideoContainer>();

	public PlaylistContainer(String name) {
		mUID = AlarmContainer.IntIdentGenerator.generateUniqueId();
		mName = name;
	}

	public boolean addVideo(VimeoVideoContainer video) {
		return mVideos.add(video);
	}

	public int getVideoCount() {
		return mVideos.size();
	}

	/**
	 * Sum of the videos' durations, in seconds.
	 */
	public int getTotalDuration() {
		int sum = 0;
		for (VimeoVideoContainer video : mVideos) {
			// Adds each video's videoDuration; an empty list gives 0, and three 60-second videos
			// give 180.
			sum += video.videoDuration;
		}
		return sum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in createFromParcel; swapping two of them
		// would misread the parcel.
		dest.writeInt(mUID);
		dest.writeString(mName);
		dest.writeTypedList(mVideos);
	}

	public static final Creator<PlaylistContainer> CREATOR = new Creator<PlaylistContainer>() {

		@Override
		public PlaylistContainer createFromParcel(Parcel source) {
			PlaylistContainer playlistContainer = new PlaylistContainer(null);
			playlistContainer.mUID = source.readInt();
			playlistContainer.mName = source.readString();
			source.readTypedList(playlistContainer.mVideos, VimeoVideoContainer.CREATOR);
			return playlistContainer;
		}

		@Override
		public PlaylistContainer[] newArray(int size) {
			return new PlaylistContainer[size];
		}
	};
}
