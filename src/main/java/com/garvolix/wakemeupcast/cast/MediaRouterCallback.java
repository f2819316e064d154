/*
 * Relays media router route events to one optional route listener, and pulls the cast device out
 * of a selected route's extras before passing it on. Four listener references are held as public
 * fields with setters, but the callbacks here read only the route listener. Each callback first
 * calls the superclass and then skips forwarding while that listener is null, so events that
 * arrive before a setter call are dropped.
 */
package com.garvolix.wakemeupcast.cast;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.Callback;
import android.support.v7.media.MediaRouter.RouteInfo;

import com.garvolix.wakemeupcast.listener.GoogleApiClientConnectionListeners;
import com.garvolix.wakemeupcast.listener.MediaActionListeners;
import com.garvolix.wakemeupcast.listener.MediaRouteListeners;
import com.garvolix.wakemeupcast.listener.RemoteMediaPlayerUpdateListeners;
import com.google.android.gms.cast.CastDevice;

public class MediaRouterCallback extends Callback {

	/**
	 * Target of all four route callbacks; it may stay null, and then events are ignored.
	 */
	public MediaRouteListeners mMediaRouteListeners;
	public RemoteMediaPlayerUpdateListeners mRemoteMediaPlayerUpdateListeners;
	public GoogleApiClientConnectionListeners mGoogleApiClientConnectionListeners;
	public MediaActionListeners mMediaActionListeners;
	
	@Override
	public void onRouteAdded(MediaRouter router, RouteInfo route) {
		super.onRouteAdded(router, route);
		if (mMediaRouteListeners!=null) {
			mMediaRouteListeners.onMediaRouteAdded(router, route);
		}
	}

	@Override
	public void onRouteSelected(MediaRouter router, RouteInfo route) {
		super.onRouteSelected(router, route);
		// The device is decoded from the route extras before the null check, so decoding happens
		// even when no listener will receive it.
		CastDevice selectedDevice = CastDevice.getFromBundle(route.getExtras());
		if (mMediaRouteListeners!=null) {
			mMediaRouteListeners.onMediaRouteSelected(router, route, selectedDevice);
		}
	}

	@Override
	public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		super.onRouteUnselected(router, route);
		if (mMediaRouteListeners!=null) {
			mMediaRouteListeners.onMediaRouteUnselected(router, route);
		}
	}
	
	@Override
	public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		super.onRouteRemoved(router, route);
		if (mMediaRouteListeners!=null) {
			mMediaRouteListeners.onMediaRouteUnselected(router, route);
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setMediaRouteListeners (MediaRouteListeners listeners) {
		mMediaRouteListeners = listeners;
	}
	
	public void setRemoteMediaPlayerUpdateListeners (RemoteMediaPlayerUpdateListeners listeners) {
		mRemoteMediaPlayerUpdateListeners = listeners;
	}
	
	public void setGoogleApiClientConnectionListeners (GoogleApiClientConnectionListeners listeners) {
		mGoogleApiClientConnectionListeners = listeners;
	}
	
	public void setMediaActionListeners (MediaActionListeners listeners) {
		mMediaActionListeners = listeners;
	}
}
