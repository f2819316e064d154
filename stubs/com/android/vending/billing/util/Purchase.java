/* Stand-in for the in-app billing helper and Google Play's billing service, absent here: set-up works, the user owns nothing and every purchase comes back unpaid. */
package com.android.vending.billing.util;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
