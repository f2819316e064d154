package com.garvolix.wakemeupcast.notification;

import android.content.Context;

import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

public class CastNotification {
	public CastNotification(Context ctx, VimeoVideoContainer playing, boolean isSnoozing) {
	}
}
