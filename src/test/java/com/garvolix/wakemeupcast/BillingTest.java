/*
 * Tests the ad-free section, drawer entry 2 of MainActivity. The first test keeps the helper the
 * app sets up and expects a failure toast with the purchase button still shown. The second swaps
 * GlobalProjectData.mHelper for one that answers OK at once, and checks that a purchase only
 * counts when its payload matches what the app sent. mAdFreePurchased is global, so it is reset
 * after each test.
 */
package com.garvolix.wakemeupcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ad-free section of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private MainActivity openAdFree() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@After
	public void forgetThePurchase() {
		GlobalProjectData.mAdFreePurchased = false;
	}

	@Test
	public void purchaseAnsweredUnpaidKeepsThePurchaseScreen() {
		MainActivity activity = openAdFree();
		activity.findViewById(R.id.button_do_purchase).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GlobalProjectData.mAdFreePurchased);
		assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
		assertNotNull(activity.findViewById(R.id.button_do_purchase));
		assertEquals("Ad-free", activity.getActionBar().getTitle());
	}

	/** A helper of the tests' own that answers paid, with the given payload. */
	private static IabHelper paidHelper(Activity activity, final String payload) {
		// Answers at once, without a billing service, with a Purchase for the requested sku. A
		// null payload echoes the extraData the app passed; any other string replaces it.
		return new IabHelper(activity, "") {
			@Override
			public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"), new Purchase(sku, payload == null ? extraData : payload));
			}
		};
	}

	@Test
	public void aPaidPurchaseShowsThePurchasedScreenOnlyWithItsOwnPayload() {
		MainActivity activity = openAdFree();
		GlobalProjectData.mHelper = paidHelper(activity, "someone else's payload");
		activity.findViewById(R.id.button_do_purchase).performClick();
		// An OK result whose payload the app did not send leaves the purchase unset.
		assertFalse(GlobalProjectData.mAdFreePurchased);

		GlobalProjectData.mHelper = paidHelper(activity, null);
		activity.findViewById(R.id.button_do_purchase).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GlobalProjectData.mAdFreePurchased);
		// Once the purchase counts, the purchase button is gone and the title thanks the buyer.
		assertNull(activity.findViewById(R.id.button_do_purchase));
		assertEquals("Ad-free: thank you for your purchase", activity.getActionBar().getTitle());
	}
}
