/* Stand-in for the in-app billing helper and Google Play's billing service, absent here: set-up works, the user owns nothing and every purchase comes back unpaid. */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}
}
