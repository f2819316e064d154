/*
 * Callbacks for media routes being added, removed, selected or unselected; the selection callback
 * also passes the CastDevice for the chosen route.
 */
package com.garvolix.wakemeupcast.listener;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

public interface MediaRouteListeners {
	public void onMediaRouteAdded(MediaRouter router, MediaRouter.RouteInfo info);
	
	public void onMediaRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info);
	
	public void onMediaRouteSelected(MediaRouter router, MediaRouter.RouteInfo info, CastDevice castDevice);
	
	public void onMediaRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info);
}
