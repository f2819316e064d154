package com.garvolix.wakemeupcast;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.garvolix.wakemeupcast.fragments.NavigationDrawerFragmentAlarmClocks;
import com.garvolix.wakemeupcast.fragments.NavigationDrawerFragmentBilling;
import com.garvolix.wakemeupcast.fragments.NavigationDrawerFragmentPlaylists;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

/**
 * Launcher screen: a navigation drawer with the three sections (alarm clocks, playlists, ad-free),
 * each shown as a fragment in R.id.container. It also sets up billing for the ad-free purchase.
 */
public class MainActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navigation_drawer);
		// The sections in the order of selectSection: alarm clocks, playlists, ad-free
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
				new String[] { getString(R.string.ac_title), getString(R.string.playlists_title), getString(R.string.billing_title) }));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSection(position);
			}
		});

		setupBilling();

		// On recreation the fragment manager restores the shown section itself
		if (savedInstanceState == null) {
			selectSection(0);
		}
	}

	private void selectSection(int position) {
		Fragment fragment;
		switch (position) {
			case 1:
				fragment = NavigationDrawerFragmentPlaylists.newInstance(this);
				break;
			case 2:
				fragment = NavigationDrawerFragmentBilling.newInstance(this);
				break;
			default:
				fragment = NavigationDrawerFragmentAlarmClocks.newInstance(this);
				break;
		}
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void setActionBarTitle(String title) {
		getActionBar().setTitle(title);
	}

	/**
	 * Creates the billing helper, reads whether ad-free is owned, and sets the listener that the
	 * billing fragment's purchase flow reports to.
	 */
	private void setupBilling() {
		GlobalProjectData.mHelper = new IabHelper(this, GlobalProjectData.obtainBase64PublicKey());

		GlobalProjectData.mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// Only a successful purchase of ad-free that carries this purchase's payload counts
				if (result.isSuccess() && GlobalProjectData.SKU_ADFREE.equals(purchase.getSku())
						&& purchase.getDeveloperPayload().equals(GlobalProjectData.mPurchasePayload)) {
					GlobalProjectData.mAdFreePurchased = true;
					selectSection(2);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.billing_purchase_failed), Toast.LENGTH_LONG).show();
				}
			}
		};

		GlobalProjectData.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					GlobalProjectData.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							if (result.isSuccess()) {
								GlobalProjectData.mAdFreePurchased = inventory.hasPurchase(GlobalProjectData.SKU_ADFREE);
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase flow's result belongs to the billing helper
		if (requestCode == GlobalProjectData.C_PURCHASE_REQUEST_CODE
				&& GlobalProjectData.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
