/*
 * Plays an alarm's video or playlist on a Cast device. initiate connects a GoogleApiClient;
 * onConnected launches the receiver application, or rejoins it after a suspension, and the result
 * calls setupChannel, which creates a RemoteMediaPlayer, registers its channel and loads the first
 * media. Videos become playable links through VimeoController, and the player's status listener
 * moves to the next playlist entry, wrapping to the first, each time a video finishes. Failures
 * set an error flag or notify the EmergencyListener, and shutdown stops media, then the
 * application, then the client.
 */
package com.garvolix.wakemeupcast.cast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.listener.EmergencyListener;
import com.garvolix.wakemeupcast.listener.MediaActionListeners;
import com.garvolix.wakemeupcast.listener.RemoteMediaPlayerUpdateListeners;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;
import com.garvolix.wakemeupcast.vimeo.VimeoController;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.ArrayList;

public class  ChromeCastController {
    private static final String TAG = ChromeCastController.class.getSimpleName();

    /**
     * Receiver application ID used both to launch a new session and to rejoin an existing one by
     * mSessionId.
     */
    private final static String C_APPLICATION_ID = "YOUR_CAST_APP_ID";
    private final static Double C_VOLUME_INCREMENT = 0.1;
    private CastDevice mCastDevice;
    private Context mContext;
    private GoogleApiClient mApiClient;
    private Cast.Listener mCastClientListener;
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * Set from a successful launch or join result; reconnectApplication needs it to rejoin the
     * same receiver session.
     */
    private String mSessionId;
    /**
     * Set by onConnectionSuspended. It makes the next onConnected rejoin instead of relaunch, and
     * makes setupChannel keep the existing player and skip starting media; setupChannel clears it
     * at its end.
     */
    private boolean mWaitingForReconnect = false;
    private boolean mApplicationStarted = false;
    public Activity mOwnerActivity;
    /**
     * Set by failedLoad after a load fails. While set, startMediaPlaying reloads media instead of
     * calling play, and stop calls on the player are skipped; it is cleared at the start of that
     * retry.
     */
    private boolean mError = false;

    private RemoteMediaPlayerUpdateListeners mRemoteMediaPlayerUpdateListeners;
    /**
     * Static, so shared by every instance: true from the moment a video load is sent until the
     * player reports PLAYING, and the finished-video handler does not advance the playlist while
     * it is true.
     */
    private static boolean mIsLoading;
    private MediaActionListeners mMediaActionListeners;
    private EmergencyListener mEmergencyListener;

    private AlarmContainer mAlarmContainer;
    public PlaylistContainer mPlaylistContainer;
    /**
     * Index into mPlaylistContainer.mVideos of the entry being played; only used when the alarm
     * uses a playlist.
     */
    public int mCurrentPlaylistIndex = 0;

    /**
     * Stores the inputs and, for playlist alarms, resolves the playlist by UID from shared
     * preferences; no connection is made until initiate is called.
     */
    public ChromeCastController(Context ctx, Activity owner, CastDevice castDevice, AlarmContainer alarmContainer, int mediaIndex) {
        mContext = ctx;
        mOwnerActivity = owner;
        mCastDevice = castDevice;
        mAlarmContainer = alarmContainer;
        mCurrentPlaylistIndex = mediaIndex;

        // If no stored playlist has a matching UID, mPlaylistContainer stays null, and
        // setupChannel raises an emergency instead of playing.
        if (mAlarmContainer.mUsesPlaylist){
            //get playlist from storage
            ArrayList<PlaylistContainer> playlists = SharedPrefsController.loadPlaylistContainerListFromPrefs(mContext, GlobalProjectData.C_SP_PLAYLISTS);
            if (playlists != null){
                for (int i = 0; i < playlists.size(); i++){
                    PlaylistContainer plc = playlists.get(i);
                    if (plc.mUID == mAlarmContainer.mPlaylistContainerUID){
                        mPlaylistContainer = plc;
                        break;
                    }
                }
            }else{
                // A null list means no playlists could be loaded at all, so mPlaylistContainer
                // stays null here as well.
                Toast.makeText(mContext, "Critical Error: Could not receive Playlist",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the asynchronous connection chain: connect() returns at once, and
     * ConnectionCallbacks.onConnected plus the launch result later set up the channel and start
     * playback, or ConnectionFailedListener shuts down and raises an emergency. A null argument
     * keeps the MediaActionListeners set before.
     */
    public void initiate(MediaActionListeners listeners) {
        if (listeners != null)
            setMediaActionListeners(listeners);

        mConnectionCallbacks = new ConnectionCallbacks();
        mConnectionFailedListener = new ConnectionFailedListener();
        mCastClientListener = new Cast.Listener() {
            @Override
            public void onApplicationStatusChanged() {
                if (mApiClient != null && mApiClient.isConnected()) {
                    Log.i(TAG, "onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(mApiClient));
                }
            }

            @Override
            public void onVolumeChanged() {
                if (mApiClient != null) {
                    if (mApplicationStarted){
                    }
                }
            }

            // The receiver application went away, so the whole session is torn down, including a
            // stop attempt on the player.
            @Override
            public void onApplicationDisconnected(int errorCode) {
                shutdownInternal();
            }
        };
        Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mCastDevice, mCastClientListener);

        mApiClient = new GoogleApiClient.Builder(mContext)
            .addApi(Cast.API, apiOptionsBuilder.build())
            .addConnectionCallbacks(mConnectionCallbacks)
            .addOnConnectionFailedListener(mConnectionFailedListener)
            .build();

        mApiClient.connect();
    }

    /**
     * Resumes playback. After a failed load it loads media again instead of calling play: for
     * playlists it moves to the next entry and wraps from the last to index 0 (with 3 videos,
     * index 1 goes to 2 and index 2 goes to 0); for a single video it reloads the same one. An
     * exception from play is reported as an emergency.
     */
    public void startMediaPlaying(){
        if (mError){
            mError = false;
            Log.w(TAG, "Attempting to restart song");
            if (mAlarmContainer.mUsesPlaylist){
                if (mCurrentPlaylistIndex < mPlaylistContainer.getVideoCount()-1){
                    mCurrentPlaylistIndex++; //increase playlist index
                    startMedia(mPlaylistContainer.mVideos.get(mCurrentPlaylistIndex), true);
                }else{
                    if (mCurrentPlaylistIndex == mPlaylistContainer.getVideoCount()-1){
                        //start over from first video
                        mCurrentPlaylistIndex = 0;
                        startMedia(mPlaylistContainer.mVideos.get(mCurrentPlaylistIndex), true);
                    }
                }
            }else{
                startMedia(mAlarmContainer.mVimeoVideoContainer, true);
            }
        }else{
            try {
                mRemoteMediaPlayer.play(mApiClient);
            } catch (Exception e) {
                Log.e(TAG, "Failed to start");
                if (mEmergencyListener != null)
                    mEmergencyListener.onEmergency(0); //no additional info yet
            }
        }
    }

    /**
     * Stops remote playback without ending the Cast session; a failure is only logged.
     */
    public void stopMediaPlaying(){
        try {
            if (mRemoteMediaPlayer != null && mApiClient != null)
                mRemoteMediaPlayer.stop(mApiClient);
        } catch (Exception e) {
            Log.e(TAG, "Failed to stop media");
        }
    }

    /**
     * Media is stopped only when a status exists, no load error is pending and the player is
     * neither idle nor in an unknown state. Each stage has its own try, so a failure in one still
     * lets the later stages run. Afterwards mApiClient and mRemoteMediaPlayer are null, which
     * turns the other methods into no-ops through their null checks until initiate runs again.
     */
    public void shutdown(boolean stopMedia) {
        try {
            if (stopMedia) {
                if (mRemoteMediaPlayer != null && !mError) {
                    if (mRemoteMediaPlayer.getMediaStatus() != null){
                        if (mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE && mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_UNKNOWN)
                            mRemoteMediaPlayer.stop(mApiClient);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to stop mediaPlayer", e);
        }
        try {
            if (mApiClient != null && mRemoteMediaPlayer != null) {
                Cast.CastApi.stopApplication(mApiClient);
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace());
                mRemoteMediaPlayer = null;
                mApplicationStarted = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to shutdown application", e);
        }
        if (mApiClient != null && (mApiClient.isConnected() || mApiClient.isConnecting())) {
            mApiClient.disconnect();
        }
        mApiClient = null;
    }
    private void shutdownInternal(){
        shutdown(true);
    }

    /**
     * Replaces whatever is playing with a PNG image that is loaded and auto-started on the
     * receiver; on success MediaActionListeners.onLoadQR is called. Stopping the old media first
     * is best effort and its errors are ignored.
     */
    public void startMediaQR() {
        try {
            if (mRemoteMediaPlayer != null && !mError) {
                mRemoteMediaPlayer.stop(mApiClient);
            }
        } catch (Exception e) {
        }
        try {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, "wake me up Cast! QR-Code");

            MediaInfo mediaInfo = new MediaInfo.Builder(
                  "https://media.example/qrcode.png")
                  .setContentType("image/png")
                  .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                  .setMetadata(mediaMetadata)
                  .build();
            mRemoteMediaPlayer.load(mApiClient, mediaInfo, true)
                .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (result.getStatus().isSuccess()) {
                            if (mMediaActionListeners != null) {
                                mMediaActionListeners.onLoadQR();
                            }
                        } else {
                            // A failure with status code 4 is dropped silently; every other
                            // failure code is logged and goes to failedLoad.
                            if (result.getStatus().getStatusCode() != 4) {
                                Log.e(TAG, "Failed to load: " + result.getStatus().toString());
                                failedLoad();
                            }
                        }
                    }
                });
        } catch (IllegalStateException e) {
            // Exceptions thrown while building or sending the request also go through failedLoad,
            // not only failed results.
            Log.e(TAG, "Problem occurred with media during loading", e);
            failedLoad();
        } catch (Exception e) {
            Log.e(TAG, "Problem opening media during loading", e);
            failedLoad();
        }

    }
    /**
     * Loads a video on the receiver; a null container only stops current playback. Otherwise it
     * builds movie metadata from the title and the first thumbnail, so an empty thumbnail list
     * throws and ends in failedLoad. It then resolves a playable link through VimeoController and
     * loads it, with autoStart deciding whether playback begins immediately.
     */
    public void startMedia(VimeoVideoContainer videoContainer, boolean autoStart) {
        if (videoContainer == null) {
            try {
                if (mRemoteMediaPlayer != null && !mError){
                    mRemoteMediaPlayer.stop(mApiClient);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoContainer.videoTitle);
                WebImage img = new WebImage(Uri.parse(videoContainer.videoThumbnails.get(0).location));
                mediaMetadata.addImage(img);


                VimeoController vimeoController = new VimeoController();
                // The link lookup runs on the calling thread before the load request is sent.
                String playableMediaLink = vimeoController.obtainPlayableVimeoLink(videoContainer.videoID);
                if (playableMediaLink == null){
                    // Reports an emergency for a missing link, but execution does not return here.
                    if (mEmergencyListener != null) mEmergencyListener.onEmergency(0); //no additional info yet
                }

                MediaInfo mediaInfo = new MediaInfo.Builder(
                        playableMediaLink)
                    .setContentType("video/mp4")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build();
                // Set before sending the load, so the finished-video handler does not advance the
                // playlist again until the player reports PLAYING.
                mIsLoading = true;
                mRemoteMediaPlayer.load(mApiClient, mediaInfo, autoStart)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (result.getStatus().isSuccess()) {
                                if (mMediaActionListeners != null) {
                                    // Success only forwards the result; playback state changes
                                    // arrive through the status listener set in setupChannel, and
                                    // failures use the same status-code rule as the image load.
                                    mMediaActionListeners.onLoadMediaResult(result);
                                }
                            } else {
                                if (result.getStatus().getStatusCode() != 4) {
                                    Log.e(TAG, "Failed to load: " + result.getStatus().toString());
                                    failedLoad();
                                }
                            }
                        }
                    });
            } catch (IllegalStateException e) {
                Log.e(TAG, "Problem occurred with media during loading", e);
                failedLoad();
            } catch (Exception e) {
                Log.e(TAG, "Problem opening media during loading", e);
                failedLoad();
            }
        }
    }

    /**
     * Marks the load as failed, so the next startMediaPlaying reloads media, then notifies the
     * emergency listener with code 0.
     */
    private void failedLoad(){
        mError = true;
        if (mEmergencyListener != null) mEmergencyListener.onEmergency(0); //no additional info yet
    }

    /**
     * Asks the receiver for a fresh status; the answer arrives through the
     * OnStatusUpdatedListener, not as a return value.
     */
    public void requestStatus() {
        if (mRemoteMediaPlayer != null && mApiClient != null) {
            if (mApiClient != null && mApiClient.isConnected()){
                mRemoteMediaPlayer.requestStatus(mApiClient);
            }
        }
    }

    /**
     * Raises the volume by C_VOLUME_INCREMENT, clamped at 1; for example 0.95 becomes min(1.05, 1)
     * = 1.0. Nothing happens when the volume is already 1 or when there is no player or client,
     * and a failing setVolume is only logged.
     */
    public void incrementVolume() {
        if (mRemoteMediaPlayer != null && mApiClient != null) {
            double currentVolume = Cast.CastApi.getVolume(mApiClient);
            if (currentVolume < 1) {
                try {
                    Cast.CastApi.setVolume(mApiClient, Math.min(currentVolume + C_VOLUME_INCREMENT, 1));
                } catch (Exception e) {
                    Log.d("CC","incrementVolume new volume=" + currentVolume + C_VOLUME_INCREMENT);
                }
            }
        }else{
            Log.d("CC","incrementVolume MAX Volume reached");
        }
    }

    /**
     * Lowers the volume by C_VOLUME_INCREMENT, clamped at 0; for example 0.05 becomes max(-0.05,
     * 0) = 0. The no-op and logging rules are the same as in incrementVolume.
     */
    public void decrementVolume() {
        if (mRemoteMediaPlayer != null && mApiClient != null) {
            double currentVolume = Cast.CastApi.getVolume(mApiClient);
            if (currentVolume > 0) {
                try {
                    Cast.CastApi.setVolume(mApiClient, Math.max(currentVolume - C_VOLUME_INCREMENT, 0));
                } catch (Exception e) {
                    Log.d("CC", "decrementVolume new volume=" + currentVolume + C_VOLUME_INCREMENT);
                }
            }
        }else{
            Log.d("CC","decrementVolume MIN Volume reached");
        }
    }

    /**
     * These listeners receive every non-null MediaStatus once the status listener has finished its
     * own state handling.
     */
    public void setRemoteMediaPlayerUpdateListeners(RemoteMediaPlayerUpdateListeners listeners) {
        mRemoteMediaPlayerUpdateListeners = listeners;
    }

    /**
     * Receives onEmergency(0) on all failure paths here: connection failure, launch or join
     * errors, channel registration errors, failed loads, and a missing playlist or link.
     */
    public void setEmergencyListener(EmergencyListener listner) {
        mEmergencyListener = listner;
    }


    public void setMediaActionListeners(MediaActionListeners listeners) {
        mMediaActionListeners = listeners;
    }

    /**
     * A connection failure tears the session down first and only then tells the emergency
     * listener.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            shutdownInternal();
            if (mEmergencyListener != null){
                mEmergencyListener.onEmergency(0); //no additional info yet
            }
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        /**
         * Shared by launch and join. On success it stores the session ID, marks the application
         * started and sets up the channel; on failure it shuts everything down without an
         * emergency call.
         */
        private ResultCallback<Cast.ApplicationConnectionResult> resultCallback = new ResultCallback<Cast.ApplicationConnectionResult>() {
            @Override
            public void onResult(Cast.ApplicationConnectionResult result) {
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    mSessionId = result.getSessionId();
                    mApplicationStarted = true;
                    setupChannel();
                } else {
                    shutdownInternal();
                }
            }
        };

        /**
         * Chooses between rejoining the session kept in mSessionId after a suspension and
         * launching the application fresh.
         */
        public void onConnected(Bundle connectionHint) {
            if (mWaitingForReconnect) {
                Log.i(TAG, "Reconnecting");
                reconnectApplication();
            } else {
                launchApplication();
            }
        }

        public void onConnectionSuspended(int cause) {
            Log.w(TAG, "Connection suspended");
            mWaitingForReconnect = true;
        }

        /**
         * Launches the receiver application; the true argument lets it relaunch if it is already
         * running.
         */
        void launchApplication() {
            try {
                if (mApiClient != null && resultCallback != null)
                    Cast.CastApi.launchApplication(mApiClient, C_APPLICATION_ID, true).setResultCallback(resultCallback);
            } catch (Exception e) {
                Log.e(TAG,"Failed to launch application",e);
                if (mEmergencyListener != null)
                    mEmergencyListener.onEmergency(0); //no additional info yet
            }
        }


        /**
         * Rejoins the session by ID; without a stored session ID nothing is sent and no callback
         * follows.
         */
        void reconnectApplication() {
            try {
                if (mApiClient != null && mSessionId != null && resultCallback != null)
                    Cast.CastApi.joinApplication(mApiClient, C_APPLICATION_ID,mSessionId).setResultCallback(resultCallback);
            } catch (Exception e) {
                Log.e(TAG,"Failed to reconnect application",e);
                if (mEmergencyListener != null)
                    mEmergencyListener.onEmergency(0); //no additional info yet
            }
        }

        /**
         * Runs after each successful launch or join. On a fresh launch it sets full device volume,
         * creates a new RemoteMediaPlayer with its status listener and then starts the first
         * media; on a reconnect it keeps the existing player. In both cases the player's namespace
         * is registered again, and the reconnect flag is cleared only at the end because every
         * earlier branch reads it.
         */
        void setupChannel() {
            if (!mWaitingForReconnect) {
                if (mApiClient != null && mApiClient.isConnected()) {
                    try {
                        // Alarm playback starts at full device volume; failures here are only
                        // printed.
                        Cast.CastApi.setVolume(mApiClient, 1);
                    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                }
                mRemoteMediaPlayer = new RemoteMediaPlayer();
                mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override
                    public void onStatusUpdated() {
                        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                        if (mediaStatus != null){
                            switch (mediaStatus.getPlayerState()) {
                                case MediaStatus.PLAYER_STATE_IDLE:
                                    // Only a naturally finished video advances playback;
                                    // interrupted, errored or other idle reasons leave the index
                                    // unchanged.
                                    if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED){
                                        if (mMediaActionListeners != null){
                                            // Listeners hear about each finished video, even when
                                            // the advance below is skipped because a load is
                                            // pending.
                                            mMediaActionListeners.onReloadMedia();
                                        }
                                        if (!mIsLoading){ //recently finished
                                            if (mAlarmContainer.mUsesPlaylist){
                                                // Same wrap rule as startMediaPlaying: from the last
                                                // entry playback returns to index 0.
                                                if (mCurrentPlaylistIndex < mPlaylistContainer.getVideoCount()-1){
                                                    mCurrentPlaylistIndex++; //increase playlist index
                                                    startMedia(mPlaylistContainer.mVideos.get(mCurrentPlaylistIndex), true);
                                                }else{
                                                    if (mCurrentPlaylistIndex == mPlaylistContainer.getVideoCount()-1){
                                                        //start over from first video
                                                        mCurrentPlaylistIndex = 0;
                                                        startMedia(mPlaylistContainer.mVideos.get(mCurrentPlaylistIndex), true);
                                                    }
                                                }
                                            }else{
                                                startMedia(mAlarmContainer.mVimeoVideoContainer, true);
                                            }
                                        }
                                    }else if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_INTERRUPTED){

                                    }else if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_ERROR){
                                        Log.e(TAG, "Idle due to unknown error");
                                    }else{
                                        Log.w(TAG, "Idle reason: " + mediaStatus.getIdleReason());
                                    }
                                    break;
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    // The new media has started, so later finished events may
                                    // advance the playlist again.
                                    mIsLoading = false;
                                    break;
                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    //on pause don't reload media (do nothing)
                                    break;
                                case MediaStatus.PLAYER_STATE_BUFFERING:
                                    //ignore
                                    break;
                                default:
                                    Log.w(TAG, "unknown player state: " + mediaStatus.getPlayerState());
                                    break;
                            }
                            // Forwarded after the switch, so listeners get the status after any
                            // index change made above.
                            if (mRemoteMediaPlayerUpdateListeners != null) {
                                mRemoteMediaPlayerUpdateListeners.onStatusUpdated(mediaStatus);
                            }
                        }
                    }
                });
            }
            try {
                // Registers the player as handler of its media namespace so commands and status
                // updates flow; shutdown removes it again.
                if (mApiClient != null && mRemoteMediaPlayer != null)
                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
            } catch (IOException e) {
                Log.e(TAG, "Exception while creating channel", e);
                if (mEmergencyListener != null)
                    mEmergencyListener.onEmergency(0); //no additional info yet
            }
            if (!mWaitingForReconnect) {
                // Playback starts only on a fresh launch; a rejoined session keeps whatever the
                // receiver was already playing.
                if (mAlarmContainer.mUsesPlaylist && mPlaylistContainer == null){
                    if (mEmergencyListener != null) mEmergencyListener.onEmergency(0); //playlist not found
                }else if (mAlarmContainer.mUsesPlaylist){
                    startMedia(mPlaylistContainer.mVideos.get(mCurrentPlaylistIndex), true);
                }else{
                    startMedia(mAlarmContainer.mVimeoVideoContainer, true);
                }
            }
            if (mWaitingForReconnect)
                mWaitingForReconnect = false;
        }
    }
}
