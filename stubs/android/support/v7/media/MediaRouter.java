/*
 * Stand-in for the support-v7 MediaRouter library, which is not served here: only the members this
 * app calls. Its routes are the stand-in Chromecasts on the network (see Chromecast); callbacks run
 * on the main looper as the real router's do.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.Chromecast;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter sInstance;

	private final List<Callback> mCallbacks = new ArrayList<Callback>();
	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final RouteInfo mDefaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", "", null);
	private RouteInfo mSelectedRoute = mDefaultRoute;

	public static synchronized MediaRouter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaRouter();
		}
		return sInstance;
	}

	/**
	 * Starts a scan of the network. As with the real router, only changes are reported, to every
	 * callback: routes of devices that left are removed, routes of new devices added. Routes it
	 * already knows are not reported again; getRoutes lists them.
	 */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		mCallbacks.add(callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<String> onNetwork = new ArrayList<String>();
				for (Chromecast device : Chromecast.onNetwork()) {
					onNetwork.add(device.mCastDevice.getDeviceId());
					if (route(device.mCastDevice.getDeviceId()) == null) {
						Bundle extras = new Bundle();
						device.mCastDevice.putInBundle(extras);
						RouteInfo route = new RouteInfo(device.mCastDevice.getDeviceId(), device.mCastDevice.getFriendlyName(), "Chromecast", extras);
						mRoutes.add(route);
						for (Callback each : new ArrayList<Callback>(mCallbacks)) {
							each.onRouteAdded(MediaRouter.this, route);
						}
					}
				}
				for (RouteInfo route : new ArrayList<RouteInfo>(mRoutes)) {
					if (!onNetwork.contains(route.getId())) {
						mRoutes.remove(route);
						for (Callback each : new ArrayList<Callback>(mCallbacks)) {
							each.onRouteRemoved(MediaRouter.this, route);
						}
					}
				}
			}
		});
	}

	private RouteInfo route(String id) {
		for (RouteInfo route : mRoutes) {
			if (route.getId().equals(id)) {
				return route;
			}
		}
		return null;
	}

	public List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>(mRoutes);
	}

	public void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
	}

	public RouteInfo getDefaultRoute() {
		return mDefaultRoute;
	}

	public void selectRoute(final RouteInfo route) {
		final RouteInfo unselected = mSelectedRoute;
		if (route.getId().equals(unselected.getId())) {
			return;
		}
		mSelectedRoute = route;
		for (final Callback callback : new ArrayList<Callback>(mCallbacks)) {
			post(callback, new Runnable() {
				@Override
				public void run() {
					callback.onRouteUnselected(MediaRouter.this, unselected);
					callback.onRouteSelected(MediaRouter.this, route);
				}
			});
		}
	}

	public RouteInfo updateSelectedRoute(MediaRouteSelector selector) {
		return mSelectedRoute;
	}

	/** Runs a callback's event unless the callback was removed in the meantime. */
	private void post(final Callback callback, final Runnable event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallbacks.contains(callback)) {
					event.run();
				}
			}
		});
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static class RouteInfo {
		private final String mId;
		private final String mName;
		private final String mDescription;
		private final Bundle mExtras;

		RouteInfo(String id, String name, String description, Bundle extras) {
			mId = id;
			mName = name;
			mDescription = description;
			mExtras = extras;
		}

		public String getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public String getDescription() {
			return mDescription;
		}

		public Bundle getExtras() {
			return mExtras;
		}

		/** A Chromecast's route takes every Cast category; the phone's own route takes none. */
		public boolean matchesSelector(MediaRouteSelector selector) {
			for (String category : selector.mControlCategories) {
				if (mExtras != null && category.startsWith(CastMediaControlIntent.CATEGORY_CAST)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return "RouteInfo{ id=" + mId + ", name=" + mName + ", description=" + mDescription + " }";
		}
	}
}
