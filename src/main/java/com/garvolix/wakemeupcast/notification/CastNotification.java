package com.garvolix.wakemeupcast.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

/**
 * Posts the ongoing alarm notification (id 1500) saying that the alarm rings or snoozes, with the
 * playing video's title when one is given. A new one replaces the last.
 */
public class CastNotification {

	public static final int C_NOTIFICATION_ID = 1500;

	public CastNotification(Context ctx, VimeoVideoContainer playing, boolean isSnoozing) {
		String text = ctx.getResources().getString(isSnoozing ? R.string.cn_snoozing : R.string.cn_ringing);
		if (playing != null) {
			text = String.format("%s: %s", text, playing.videoTitle);
		}
		Notification notification = new Notification.Builder(ctx)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(ctx.getResources().getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(C_NOTIFICATION_ID, notification);
	}
}
