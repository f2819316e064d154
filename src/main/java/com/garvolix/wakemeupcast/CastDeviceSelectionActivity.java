/*
 * Lets the user pick a Cast receiver from a list and returns the choice to the caller as a result
 * Intent. onCreate builds the list adapter, may switch Wi-Fi on, and prepares the MediaRouter, the
 * route selector and the callback. onResume registers the callback with active scanning and
 * onPause removes it. Routes the callback reports are appended to two static lists kept
 * index-aligned, so a tapped row maps back to its RouteInfo. The refresh menu item clears both
 * lists, unregisters, waits three seconds on a background thread and then registers again.
 */
package com.garvolix.wakemeupcast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.adapter.CastDeviceListAdapter;
import com.garvolix.wakemeupcast.cast.ChromeCastController;
import com.garvolix.wakemeupcast.cast.MediaRouteContainer;
import com.garvolix.wakemeupcast.debug.DebugLog;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.garvolix.wakemeupcast.utils.GlobalProjectData;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;

public class CastDeviceSelectionActivity extends Activity implements DebugLog {

    private static final String C_TAG = CastDeviceSelectionActivity.class.getName();
    private static final String C_APPLICATION_ID = "YOUR_CAST_APP_ID";

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouterCallback mMediaRouterCallback;
    /**
     * Shared with the static fragment and the callback; entry i here is the display text of
     * mRouteInfos entry i, so both lists must always be added to and cleared together.
     */
    public static ArrayList<String> mRouteNames = new ArrayList<String>();
    public static final ArrayList<MediaRouter.RouteInfo> mRouteInfos = new ArrayList<MediaRouter.RouteInfo>();
    public static CastDeviceListAdapter mAdapter;
    public MediaRouter.RouteInfo mRouteInfo;
    public static ChromeCastController mCastController;
    public static CastDevice mSelectedDevice;
    /**
     * Static so the static PlaceholderFragment can create it and onResume can dismiss it.
     */
    private static ProgressDialog mRingProgressDialog;
    private MenuItem mMenuItem;
    private CastDeviceRefreshTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_device_selection);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter wraps mRouteNames itself, so later adds or clears on that list appear only
        // after notifyDataSetChanged.
        mAdapter = new CastDeviceListAdapter(this, mRouteNames);
        handleWifiState();
        // The fragment is added only on first creation; on recreation the restored fragment is
        // reused, which avoids stacking a second one in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // A failure is only logged, so these fields may stay null; addMediaRouterCallback and
        // removeMediaRouterCallback then catch the resulting exception and return false.
        try {
            mMediaRouter = obtainMediaRouter(getApplicationContext());
            mMediaRouteSelector = obtainMediaRouteSelector(C_APPLICATION_ID);
            mMediaRouterCallback = new MediaRouterCallback();
        } catch (Exception e) {
            writeDebugString(C_TAG,"MediaRouter initialization","failed");
        }
    }

    public void handleWifiState() {
        Context context = getApplicationContext();
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the disabled state acts; enabling, enabled and unknown states fall through to
        // default and leave Wi-Fi untouched.
        switch (wifimanager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLED: {
                // Wi-Fi is switched on only if the auto-enable Wi-Fi preference was saved as
                // true; with no stored value the default false leaves it off.
                boolean autoEnableWifi = SharedPrefsController.loadBooleanFromPrefs(getApplicationContext(),GlobalProjectData.C_SP_SETTINGS_AUTOENABLEWIFI,false);
                if (autoEnableWifi) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.aaa_trying_wifi_start), Toast.LENGTH_LONG).show();
                    wifimanager.setWifiEnabled(true);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        writeDebugString(C_TAG, "onResume", "n/a");
        addMediaRouterCallback();
        // Closes the dialog that PlaceholderFragment shows when its view is created; if none was
        // created yet the null check skips this.
        if (mRingProgressDialog != null) {
            mRingProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        writeDebugString(C_TAG, "onPause", "n/a");
        removeMediaRouterCallback();
        // A refresh still waiting must not register the callback again after this.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cast_device_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result, so the caller gets no route; settings returns
        // true without doing anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_cast_device_list_refresh:
                mMenuItem = item;
                MenuItemCompat.setActionView(mMenuItem, R.layout.actionbar_progress);
                MenuItemCompat.expandActionView(mMenuItem);
                mRouteNames.clear();
                // route infos are indexed in parallel with the displayed names
                mRouteInfos.clear();
                mAdapter.notifyDataSetChanged();
                mTask = new CastDeviceRefreshTask();
                mTask.execute();
                break;
            case R.id.action_settings:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void writeDebugString(String tag, String method, String result) {
        String msg = String.format("%s->%s", method, result);
        Log.d(tag, msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible the list starts empty and is refilled, through
        // the callback, from the routes the router knows and those it reports after that.
        if (mRouteNames != null) {
            mRouteNames.clear();
            mRouteInfos.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Builds a selector that matches routes supporting the Cast control category for the given
     * application id, which is what addCallback filters on.
     */
    private MediaRouteSelector obtainMediaRouteSelector(String castApplicationID) {
        MediaRouteSelector result = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(castApplicationID)).build();
        if (result != null) {
            writeDebugString(C_TAG, "obtainMediaRouteSelector(" + castApplicationID + ")", result.toString());
        } else {
            writeDebugString(C_TAG, "obtainMediaRouteSelector(" + castApplicationID + ")", "result not assigned");
            result = null;
        }
        return result;
    }

    private MediaRouter obtainMediaRouter(Context applicationContext) {
        MediaRouter result = MediaRouter.getInstance(applicationContext);
        if (result != null) {
            writeDebugString(C_TAG, "obtainMediaRouter", result.toString());
        } else {
            writeDebugString(C_TAG, "obtainMediaRouter", "result not assigned");
            result = null;
        }
        return result;
    }

    /**
     * Registers with active scanning, then selects the default route so any Cast route chosen
     * earlier is dropped; a null selector or callback from a failed onCreate ends in the catch and
     * returns false.
     */
    public boolean addMediaRouterCallback() {
        if (mMediaRouter == null) {
            mMediaRouter = obtainMediaRouter(getApplicationContext());
        }
        boolean result = false;
        try {
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            // The router reports only new routes, so the ones it already knows are added here.
            for (MediaRouter.RouteInfo known : mMediaRouter.getRoutes()) {
                if (known.matchesSelector(mMediaRouteSelector)) {
                    mMediaRouterCallback.onRouteAdded(mMediaRouter, known);
                }
            }
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            MediaRouter.RouteInfo route = mMediaRouter.updateSelectedRoute(mMediaRouteSelector);
            writeDebugString(C_TAG, "addMediaRouterCallback", route.toString());
            result = true;
        } catch (Exception e) {
            writeDebugString(C_TAG, "addMediaRouterCallback", "Exception: " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * The default route is selected before unregistering so a Cast route is released first; after
     * removeCallback no more onRouteAdded calls arrive until addMediaRouterCallback runs again.
     */
    public boolean removeMediaRouterCallback() {
        if (mMediaRouter == null) {
            mMediaRouter = obtainMediaRouter(getApplicationContext());
        }
        boolean result = false;
        try {
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            mMediaRouter.removeCallback(mMediaRouterCallback);
            writeDebugString(C_TAG, "removeMediaRouterCallback", "True");
            result = true;
        } catch (Exception e) {
            writeDebugString(C_TAG, "removeMediaRouterCallback", "Exception: " + e.getMessage());
            result = false;
        }
        return result;
    }


    /**
     * Receives route events while registered; it is the only writer of the two route lists apart
     * from the clears in onStart and refresh.
     */
    private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            // The lock is this callback object, so it serialises only calls made through this
            // callback instance.
            synchronized (this) {
                // The display text "Name (Description)" is the duplicate key: a route named
                // Kitchen with description Chromecast becomes "Kitchen (Chromecast)", and a second
                // report with that same text is skipped, so two devices sharing name and
                // description show as one row.
                if (!(mRouteNames.contains(routeInfo.getName()
                        + " (" + routeInfo.getDescription() +")"))) {
                    // The RouteInfo is added at the same index its name gets on the next line,
                    // keeping the two lists aligned.
                    mRouteInfos.add(routeInfo);
                    mRouteNames.add(routeInfo.getName() + " ("
                            + routeInfo.getDescription() +")");
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            synchronized (this) {
                // The CastDevice is read from the route's extras bundle and kept statically so
                // other code can reach the selected device.
                mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            mSelectedDevice = null;
        }

    }

    /**
     * Runs the refresh: unregister, pause, then register again to start a new active scan.
     */
    private class CastDeviceRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The removal is posted to the UI thread, where the router is used everywhere
                // else, while the wait happens off it.
                runOnUiThread (new Runnable () {
                    @Override
                    public void run() {
                        removeMediaRouterCallback();
                    }
                });
                // Three seconds pass before onPostExecute registers again; onPause cancels the task,
                // which ends the wait early and runs onCancelled instead.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Restores the refresh item that onOptionsItemSelected replaced with a progress view,
            // then registers the callback again on the UI thread.
            MenuItemCompat.collapseActionView(mMenuItem);
            mMenuItem.setActionView(null);
            addMediaRouterCallback();
        }

        @Override
        protected void onCancelled() {
            // The screen was left during the wait: the refresh item is restored, and onResume
            // registers the callback again.
            MenuItemCompat.collapseActionView(mMenuItem);
            mMenuItem.setActionView(null);
        }
    }


    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_cast_device_selection_adfree, container, false);

            // The dialog cannot be dismissed by back or an outside touch; it closes only through
            // onResume.
            mRingProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            mRingProgressDialog.setTitle(getResources().getString(R.string.cs_dialog_title));
            mRingProgressDialog.setMessage(getResources().getString(R.string.cs_dialog_desc));
            mRingProgressDialog.setCancelable(false);
            mRingProgressDialog.setCanceledOnTouchOutside(false);
            mRingProgressDialog.show();


            ListView listview = (ListView) rootView.findViewById(R.id.listview_castdevice_selection);
            mAdapter.notifyDataSetChanged();
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position indexes mRouteInfos directly, which depends on the
                    // alignment kept in onRouteAdded.
                    MediaRouter.RouteInfo info = mRouteInfos.get(position);
                    MediaRouteContainer mContainer = new MediaRouteContainer();
                    mContainer.routeID = info.getId();
                    mContainer.routeDescription = info.getDescription();
                    mContainer.routeName = info.getName();
                    // The Intent only carries result data through setResult; AlarmSetupActivity is
                    // not started from here, and the caller reads the container under the key
                    // "MediaRouteContainer".
                    Intent returnIntent = new Intent(getActivity(), AlarmSetupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MediaRouteContainer", mContainer);
                    returnIntent.putExtras(bundle);
                    getActivity().setResult(RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            });
            return rootView;
        }
    }

}
