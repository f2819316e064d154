package com.garvolix.wakemeupcast;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.alarm.AlarmController;
import com.garvolix.wakemeupcast.cast.ChromeCastController;
import com.garvolix.wakemeupcast.cast.MediaRouterCallback;
import com.garvolix.wakemeupcast.listener.CallStateListener;
import com.garvolix.wakemeupcast.listener.EmergencyListener;
import com.garvolix.wakemeupcast.listener.MediaActionListeners;
import com.garvolix.wakemeupcast.listener.MediaRouteListeners;
import com.garvolix.wakemeupcast.listener.RemoteMediaPlayerUpdateListeners;
import com.garvolix.wakemeupcast.notification.CastNotification;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The ringing alarm: finds the alarm's Cast device through MediaRouter and plays the alarm's video or
 * playlist on it through ChromeCastController. Any cast failure, or a device not found in time,
 * hands over to EmergencyAlarmActivity.
 */
public class ActiveAlarmActivity extends Activity implements MediaRouteListeners, EmergencyListener,
		RemoteMediaPlayerUpdateListeners, MediaActionListeners {

	private static final String C_APPLICATION_ID = "YOUR_CAST_APP_ID";
	// How long the alarm's device may take to show up on the network, in ms
	private static final long C_DEVICE_SEARCH_TIMEOUT = 15000;
	private static final int C_QR_SCAN_REQUEST = 300;

	private AlarmContainer mAlarmContainer;
	private int mPlaylistIndex;
	private ChromeCastController mCastController;
	private boolean mEmergencyStarted = false;

	private MediaRouter mMediaRouter;
	private MediaRouterCallback mMediaRouterCallback;
	private final Handler mHandler = new Handler();
	private final Runnable mDeviceNotFound = new Runnable() {
		@Override
		public void run() {
			onEmergency(0);
		}
	};

	private TelephonyManager mTelephonyManager;
	private CallStateListener mCallStateListener;
	private PowerManager.WakeLock mWakeLockFull;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	private TextView mTxtMedia;
	private TextView mTxtPlayerState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_alarm);

		Bundle extras = getIntent().getExtras();
		mAlarmContainer = extras.getParcelable("AlarmContainer");
		mPlaylistIndex = obtainPlaylistIndex(extras);

		((TextView) findViewById(R.id.textView_aa_alarmName)).setText(mAlarmContainer.mName);
		mTxtMedia = (TextView) findViewById(R.id.textView_aa_media);
		mTxtPlayerState = (TextView) findViewById(R.id.textView_aa_playerState);
		mTxtPlayerState.setText(String.format(getResources().getString(R.string.aa_searching_device), mAlarmContainer.mRouteContainer.routeName));
		if (!mAlarmContainer.mUsesPlaylist) {
			mTxtMedia.setText(mAlarmContainer.mVimeoVideoContainer.videoTitle);
		}

		Button snooze = (Button) findViewById(R.id.button_aa_snooze);
		snooze.setText(getResources().getString(R.string.ea_snooze) + " (" + snoozeTime() + " min.) ");
		snooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snoozeAlarm();
			}
		});
		findViewById(R.id.button_aa_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With QR wake-up the alarm stops only once the QR code shown on the TV is scanned
				if (mAlarmContainer.mQRWakeup && mCastController != null) {
					mCastController.startMediaQR();
				} else {
					stopAlarm();
				}
			}
		});

		wakeDevice();
		new CastNotification(getApplicationContext(), mAlarmContainer.mVimeoVideoContainer, false);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mCallStateListener = new CallStateListener(this);
		mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The device is found when its route is reported; see onMediaRouteAdded
		mMediaRouter = MediaRouter.getInstance(getApplicationContext());
		mMediaRouterCallback = new MediaRouterCallback();
		mMediaRouterCallback.setMediaRouteListeners(this);
		mMediaRouter.addCallback(new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(C_APPLICATION_ID)).build(),
				mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		// The router reports only new routes, so the ones it already knows are looked at here
		for (MediaRouter.RouteInfo known : mMediaRouter.getRoutes()) {
			onMediaRouteAdded(mMediaRouter, known);
		}
		mHandler.postDelayed(mDeviceNotFound, C_DEVICE_SEARCH_TIMEOUT);
	}

	/**
	 * The playlist index a snooze handed on; otherwise the first video, or a random one with random
	 * play.
	 */
	private int obtainPlaylistIndex(Bundle extras) {
		if (extras.containsKey("PlaylistIndex")) {
			return extras.getInt("PlaylistIndex");
		}
		if (mAlarmContainer.mUsesPlaylist && mAlarmContainer.mPlaylistRandomPlay) {
			ArrayList<PlaylistContainer> playlists = SharedPrefsController.loadPlaylistContainerListFromPrefs(this, GlobalProjectData.C_SP_PLAYLISTS);
			if (playlists != null) {
				for (PlaylistContainer plc : playlists) {
					if (plc.mUID == mAlarmContainer.mPlaylistContainerUID && plc.getVideoCount() > 0) {
						return new Random().nextInt(plc.getVideoCount());
					}
				}
			}
		}
		return 0;
	}

	private String snoozeTime() {
		return SharedPrefsController.loadStringFromPrefs(this, GlobalProjectData.C_SP_SETTINGS_SNOOZETIME, "5");
	}

	protected void wakeDevice() {
		if (mWakeLockFull == null) {
			mWakeLockFull = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakemeupcast - FULL WAKE LOCK");
		}
		if (!mWakeLockFull.isHeld()) {
			mWakeLockFull.acquire();
		}
		mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("wakemeupcast - KEYGUARDLOCK");
		mKeyguardLock.disableKeyguard();
	}

	@Override
	public void onMediaRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
		if (mCastController == null && info.getId().equals(mAlarmContainer.mRouteContainer.routeID)) {
			router.selectRoute(info);
		}
	}

	@Override
	public void onMediaRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
	}

	@Override
	public void onMediaRouteSelected(MediaRouter router, MediaRouter.RouteInfo info, CastDevice castDevice) {
		if (mCastController == null && !mEmergencyStarted && info.getId().equals(mAlarmContainer.mRouteContainer.routeID)) {
			mHandler.removeCallbacks(mDeviceNotFound);
			mCastController = new ChromeCastController(this, this, castDevice, mAlarmContainer, mPlaylistIndex);
			mCastController.setEmergencyListener(this);
			mCastController.setRemoteMediaPlayerUpdateListeners(this);
			mCastController.initiate(this);
		}
	}

	@Override
	public void onMediaRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
	}

	/**
	 * Ends casting and the device search, for every way this screen closes.
	 */
	private void shutdownCast() {
		mHandler.removeCallbacks(mDeviceNotFound);
		if (mCastController != null) {
			mCastController.shutdown(true);
		}
		mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
		mMediaRouter.removeCallback(mMediaRouterCallback);
		mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
		if (mWakeLockFull.isHeld()) {
			mWakeLockFull.release();
		}
		mKeyguardLock.reenableKeyguard();
	}

	/**
	 * Casting failed: the emergency alarm rings on the phone instead, started once.
	 */
	@Override
	public void onEmergency(int emergencyCode) {
		if (mEmergencyStarted) {
			return;
		}
		mEmergencyStarted = true;
		shutdownCast();
		Intent intent = new Intent(this, EmergencyAlarmActivity.class);
		intent.putExtra("AlarmContainer", mAlarmContainer);
		startActivity(intent);
		finish();
	}

	private void snoozeAlarm() {
		int playlistIndex = -1;
		if (mAlarmContainer.mUsesPlaylist) {
			playlistIndex = mCastController != null ? mCastController.mCurrentPlaylistIndex : mPlaylistIndex;
		}
		shutdownCast();
		AlarmController.cancelAlarm(this, mAlarmContainer);
		AlarmController.snoozeAlarm(this, mAlarmContainer, new Date(), Integer.parseInt(snoozeTime()), playlistIndex);

		Intent snoozingIntent = new Intent(this, SnoozeActivity.class);
		snoozingIntent.putExtra("AlarmContainer", mAlarmContainer);
		snoozingIntent.putExtra("isSnoozing", true);
		startActivity(snoozingIntent);
		finish();
	}

	private void stopAlarm() {
		shutdownCast();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CastNotification.C_NOTIFICATION_ID);
		AlarmController.cancelAlarm(this, mAlarmContainer);
		// After cancelling, the next occurrence of the alarm is scheduled.
		AlarmController.setNextAlarm(this, mAlarmContainer);

		// finish snoozing if needed
		if (SnoozeActivity.activityInstance != null) {
			SnoozeActivity.activityInstance.finish();
		}

		GlobalProjectData.mStoppedAlarm = true;
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onStatusUpdated(MediaStatus status) {
		mTxtPlayerState.setText(getResources().getStringArray(R.array.aa_player_states)[status.getPlayerState()]);
		if (status.getMediaInfo() != null) {
			mTxtMedia.setText(status.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
		}
	}

	@Override
	public void onLoadMediaResult(RemoteMediaPlayer.MediaChannelResult result) {
	}

	@Override
	public void onRequestStatusResult(RemoteMediaPlayer.MediaChannelResult result) {
	}

	@Override
	public void onReloadMedia() {
	}

	/**
	 * The QR code shows on the TV: the barcode scanner reads it.
	 */
	@Override
	public void onLoadQR() {
		startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), C_QR_SCAN_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == C_QR_SCAN_REQUEST) {
			if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
				stopAlarm();
			} else if (mAlarmContainer.mUsesPlaylist) {
				mCastController.startMedia(mCastController.mPlaylistContainer.mVideos.get(mCastController.mCurrentPlaylistIndex), true);
			} else {
				mCastController.startMedia(mAlarmContainer.mVimeoVideoContainer, true);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The volume keys set the Cast device's volume, one step per press
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN && mCastController != null) {
					mCastController.incrementVolume();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN && mCastController != null) {
					mCastController.decrementVolume();
				}
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shutdownCast();
	}

	/**
	 * Left empty on purpose so the alarm can only be left through the snooze or stop buttons.
	 */
	@Override
	public void onBackPressed() {
		// disable back button
	}
}
