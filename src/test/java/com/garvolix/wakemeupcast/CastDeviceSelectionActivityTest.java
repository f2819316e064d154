/*
 * Drives the Cast device picker against the MediaRouter, with two device names set in a system
 * property before each test. The first test waits for both devices to be listed, refreshes and
 * waits again, then taps a row and checks the route returned to the caller. The second leaves the
 * screen during a refresh and checks afterwards that the activity's router callback is no longer
 * registered.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.widget.ListView;

import com.garvolix.wakemeupcast.cast.MediaRouteContainer;
import com.google.android.gms.cast.Chromecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastDeviceSelectionActivityTest {

	@Before
	public void putDevicesOnTheNetwork() {
		// The expected lists and row positions below depend on these two names in this order.
		System.setProperty(Chromecast.DEVICES_PROPERTY, "Living Room,Bedroom");
	}

	@Test
	public void listsTheDevicesRefreshesAndReturnsTheTappedRoute() throws Exception {
		CastDeviceSelectionActivity activity = Robolectric.buildActivity(CastDeviceSelectionActivity.class).setup().get();
		// Routes are added from work posted to the main looper, so the names appear only as
		// waitFor drains it.
		waitFor(() -> CastDeviceSelectionActivity.mRouteNames.size() == 2);
		assertEquals(Arrays.asList("Living Room (Chromecast)", "Bedroom (Chromecast)"), CastDeviceSelectionActivity.mRouteNames);

		shadowOf(activity).clickMenuItem(R.id.action_cast_device_list_refresh);
		// A refresh clears the names at once and fills them again later, so the empty check must
		// come before the wait.
		assertTrue(CastDeviceSelectionActivity.mRouteNames.isEmpty());
		waitFor(() -> CastDeviceSelectionActivity.mRouteNames.size() == 2);

		ListView list = (ListView) activity.findViewById(R.id.listview_castdevice_selection);
		// Row 1 is Bedroom, so the result must carry that device's name and its device id.
		list.performItemClick(row(list, 1), 1, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		MediaRouteContainer route = shadowOf(activity).getResultIntent().getParcelableExtra("MediaRouteContainer");
		assertEquals("Bedroom", route.routeName);
		assertEquals(Chromecast.named("Bedroom").mCastDevice.getDeviceId(), route.routeID);
	}

	@Test
	public void leavingDuringARefreshLeavesNoScanBehind() throws Exception {
		ActivityController<CastDeviceSelectionActivity> controller = Robolectric.buildActivity(CastDeviceSelectionActivity.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.action_cast_device_list_refresh);
		controller.pause().stop();
		// Waits in real time and then drains the looper, so any delayed work the refresh queued
		// has run before the callbacks are inspected.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		// The router keeps registered callbacks in a private list, and reading it by reflection
		// shows whether the activity is still scanning.
		List<?> scanning = ReflectionHelpers.getField(MediaRouter.getInstance(context()), "mCallbacks");
		assertFalse(scanning.contains(ReflectionHelpers.getField(controller.get(), "mMediaRouterCallback")));
	}
}
