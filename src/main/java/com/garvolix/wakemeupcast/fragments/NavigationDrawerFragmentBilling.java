/*
 * Offers the ad-free purchase when the global purchase flag is unset, and otherwise shows a
 * purchased screen; the layout and action bar title are picked once, when the view is created. A
 * tap on the purchase button checks for Google Play services and a billing helper, then creates a
 * payload. It keeps the payload in a global field and in preferences, then starts the purchase
 * flow with the ad-free product id and the shared purchase listener. The remaining lifecycle
 * methods only log.
 */
package com.garvolix.wakemeupcast.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolix.wakemeupcast.MainActivity;
import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;

public class NavigationDrawerFragmentBilling extends Fragment {

	static final String TAG = "NavigationDrawerFragmentBilling";
	private static Button mBtnPurchase;
	
	/**
	 * Returns a new instance of this fragment.
	 */
	public static Fragment newInstance(Context context) {
		NavigationDrawerFragmentBilling f = new NavigationDrawerFragmentBilling();
		return f;
	}

	public NavigationDrawerFragmentBilling() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No options menu is shown for this screen.
		setHasOptionsMenu(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate other layout in case of ad free purchased
		ViewGroup root;
		
		// The flag is read only here, so a purchase completed while this view is shown does not
		// switch layouts until the view is built again.
		if (GlobalProjectData.mAdFreePurchased == false) {
			((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.billing_title));
			
			root = (ViewGroup) inflater.inflate(R.layout.fragment_billing, null);
	
			mBtnPurchase = (Button)root.findViewById(R.id.button_do_purchase);
			// Within this branch the flag is false, so the button starts enabled.
			mBtnPurchase.setEnabled(!GlobalProjectData.mAdFreePurchased);
			mBtnPurchase.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// launch the purchase flow
					if (GlobalProjectData.checkGooglePlayServicesAvailable(getActivity()) == true) {
						if (GlobalProjectData.mHelper != null) {
							
							String payload = GlobalProjectData.generatePurchasePayload(getActivity());
							if (payload != null) {
								GlobalProjectData.mPurchasePayload = payload;
								// The payload is stored both in memory and in preferences before
								// the flow starts, so both hold it when the purchase result comes
								// back.
								SharedPrefsController.saveStringToPrefs(getActivity(), "wakemeupcast_ppl", GlobalProjectData.mPurchasePayload);
								GlobalProjectData.mHelper.launchPurchaseFlow(getActivity(), "wmcu_ad_free", 10901, GlobalProjectData.mPurchaseFinishedListener, GlobalProjectData.mPurchasePayload);							  
							} else {
								Log.d("Billing", "could not generate payload");
							}
						}
					}
				}
			});
		} else {
			((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.billing_title_purchased));
			
			root = (ViewGroup)inflater.inflate(R.layout.fragment_billing_purchased, null);
		}

		return(root);
	}
	 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("NavigationDrawerFragmentAbout", "onAttach");
	}
	 
	@Override
	public void onActivityCreated(Bundle saved) {
	   super.onActivityCreated(saved);
	   Log.i("onActivityCreated", "onActivityCreated");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i("onStart", "onStart");
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		Log.i("onResume", "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("onPause", "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop(); 
		Log.i("onStop", "onStop");
	}
	 
	@Override
	public void onSaveInstanceState(Bundle toSave) {
	   super.onSaveInstanceState(toSave);
	   Log.i("onSaveInstanceState", "onSaveinstanceState");
	}
}
