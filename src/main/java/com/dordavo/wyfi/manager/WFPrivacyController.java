/*
 * Checks where the device is for the lottery feature. It asks the hosting activity for location
 * permission, starts GPS and network updates, takes the first fix, and turns it into a state name
 * that it stores with the user manager. One shared instance holds the context, the location
 * manager and a list of waiting callbacks. While that list is non-empty a check is running, and
 * new requests simply join it. All waiting callbacks are answered together when the check ends, by
 * a geocoding result, a refused permission, a declined settings prompt or a startup error.
 * Separate helpers report mock-location settings, installed apps that request the mock location
 * permission, and whether a state is allowed.
 */
package com.dordavo.wyfi.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.helper.WFErrorUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WFPrivacyController {

    public static final String TAG = "ALPrivacyController";
    /**
     * Request code passed to startActivityForResult when the location settings screen is opened,
     * so the activity's result for that screen can be told apart from others.
     */
    public static final int CODE_LOCATION_SOURCE_SETTINGS = 100;
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static WFPrivacyController instance;

    public int ageRestriction = 18;
    private Context mContext;
    private LocationManager mLocationManager;
    public String androidOldestSupportedVersion = "0";
    public String androidResultsOldestSupportedVersion = "0";

    private ArrayList<String> mStates = new ArrayList<String>();
    /**
     * Only the argument is upper-cased, so the stored states must already be upper case. For
     * example, "New York" matches "NEW YORK". No state is available until mStates holds it.
     */
    public boolean isAvailableState(String state){
        for ( String availableState: mStates) {
            if(state.toUpperCase().equals(availableState)){
                return true;
            }
        }
        return false;
    }

    private WFPrivacyController(Context context) {
        this.mContext = context;
    }

    /**
     * Each call replaces the stored context, so the instance always works with the latest caller's
     * context. Starting a check casts that context to WFActionBarBaseActivity and Activity, so a
     * caller that starts a check must pass such an activity.
     */
    public static WFPrivacyController getInstance(Context context) {
        if (instance == null)
            instance = new WFPrivacyController(context);
        
        instance.setContext(context);
        return instance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }


    private ArrayList<WFCheckLocationCallback> mCheckLocationCallbacks = new ArrayList<WFCheckLocationCallback>();


    /**
     * A callback already in the list is not added again, so it gets a single onFinished even if it
     * asked twice during one check.
     */
    private void addCheckLocationCallback(WFCheckLocationCallback requestCallback) {
        if (mCheckLocationCallbacks.contains(requestCallback))
            Log.v(TAG, "Already registered callback");
        else
            mCheckLocationCallbacks.add(requestCallback);
    }

    private void removeCheckLocationCallback(WFCheckLocationCallback requestCallback) {
        mCheckLocationCallbacks.remove(requestCallback);
    }

    /**
     * The callback list doubles as the in-progress flag: a non-empty list means a check has
     * started and has not yet reported.
     */
    private boolean isAlreadyStartedChecking() {
        if (mCheckLocationCallbacks.size() > 0)

            return true;
        else
            return false;
    }

    /**
     * Lets only the first fix after a check starts be handled. It is set when a check starts and
     * cleared by the listener on that first fix.
     */
    private boolean mEnableLocationListener;

    private void onCheckLocationCallbackFinished(boolean success, Exception e) {
        // Iterate over a snapshot and empty the list first, so that a callback which starts a new
        // check (a retry, say) starts it afresh and is answered by that check, not dropped here.
        ArrayList<WFCheckLocationCallback> callbacks = new ArrayList<WFCheckLocationCallback>(mCheckLocationCallbacks);
        mCheckLocationCallbacks.clear();
        for (int i = 0; i < callbacks.size(); i++) {
            WFCheckLocationCallback requestCallback = callbacks.get(i);
            removeCheckLocationCallback(requestCallback);
            requestCallback.onFinished(success, e);
        }
    }

    /**
     * The callback is registered before permission is requested, so the list is already non-empty
     * when the permission result arrives. The list also blocks a second concurrent start. Every
     * failure path ends in onCheckLocationCallbackFinished, so waiting callers are answered rather
     * than left pending.
     */
    public void checkLocationAvailabilityforLottery(WFCheckLocationCallback requestCallback) {
        if (isAlreadyStartedChecking()) {
            Log.v(TAG, "Already started checking...");
            addCheckLocationCallback(requestCallback);
        } else {
            mEnableLocationListener = true;
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            addCheckLocationCallback(requestCallback);
            ((WFActionBarBaseActivity) mContext).getRuntimePermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0, new WFActionBarBaseActivity.WFRuntimePermissionCallback() {
                @Override
                public void onFinished(boolean permissionGranted) {
                    try {
                        if (permissionGranted) {
                            try {
                                // Either provider being on is enough to start. If both are off,
                                // the user is asked to enable location.
                                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    //start updates
                                    removeTestProvider(mLocationManager);
                                    // GPS updates are requested whenever either provider is on, at
                                    // most every 2000 ms and after 10 m of movement. Network
                                    // updates are added only if the device has that provider. Both
                                    // use the same listener.
                                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, mLocationListner);
                                    if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, mLocationListner);

                                } else {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
                                            alertDialog.setTitleText("Confirm");
                                            alertDialog.setContentText(mContext.getString(R.string.gps_ask_dialog_content))
                                                    .setCancelText(mContext.getString(R.string.update_dialog_notNow))
                                                    .setConfirmText(mContext.getString(R.string.update_dialog_ok))
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            sweetAlertDialog.dismiss();
                                                            Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                            ((Activity) mContext).startActivityForResult(locationSettings, CODE_LOCATION_SOURCE_SETTINGS);

                                                        }
                                                    })
                                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            sweetAlertDialog.dismiss();
                                                            onCheckLocationCallbackFinished(false, new Exception("Permission was not granted."));
                                                        }
                                                    });
                                            alertDialog.show();
                                        }
                                    });

                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                onCheckLocationCallbackFinished(false, new Exception("There was a problem while starting location manager."));
                            }

                        } else {
                            Toast.makeText(mContext, "Permission was not granted.", Toast.LENGTH_SHORT).show();
                            onCheckLocationCallbackFinished(false, new Exception("Permission was not granted."));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onCheckLocationCallbackFinished(false, new Exception("There was a problem while starting location manager."));
                    }
                }
            });
        }
    }

    /**
     * Resumes a check left pending while the settings screen was open. It uses the location
     * manager from checkLocationAvailabilityforLottery, so a check must have started first.
     * mEnableLocationListener is still true because no fix was handled yet.
     */
    public void continueLocationUpdates() {
        removeTestProvider(mLocationManager);
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, mLocationListner);
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, mLocationListner);
        } catch (SecurityException e) {
            e.printStackTrace();
            onCheckLocationCallbackFinished(false, new Exception("There was a problem while starting location manager."));
        }
    }

    /**
     * Drops any test provider registered under the GPS or network name, so updates come from the
     * real providers. removeTestProvider throws when no such test provider exists or the app may
     * not manage test providers, so every error is ignored.
     */
    void removeTestProvider(LocationManager locationManager) {
        try {
        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            if(mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
        }catch (Exception ignored){
        }
    }

    /**
     * Reads the secure mock-location setting. Any value other than "0" counts as on.
     */
    public boolean isMockSettingsON(Context context) {
        return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    /**
     * Looks at the requested permissions of every installed app. It counts those, other than this
     * app, that request ACCESS_MOCK_LOCATION, and returns true if there is at least one. A package
     * that disappears between listing and lookup throws NameNotFoundException and is skipped.
     */
    public boolean areThereMockPermissionApps(Context context) {
        int count = 0;

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        if (count > 0)
            return true;
        return false;
    }


    /**
     * Shared by both providers. Whichever delivers the first fix while the flag is set decides the
     * check.
     */
    private LocationListener mLocationListner = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The flag is cleared first so that a fix from the other provider arriving before
            // removal is ignored. removeUpdates stops both providers because they share this
            // listener. Geocoding then runs off the main thread.
            if (mEnableLocationListener) {
                mEnableLocationListener = false;
                mLocationManager.removeUpdates(this);
                new VerifyLocationTask().execute(location);
                if( (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, String.valueOf(status));
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "Provider Enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "Provider Disabled");
        }
    };

    /**
     * Turns a fix into a stored state name on a background thread. onPostExecute runs on the main
     * thread and answers the waiting callbacks there.
     */
    class VerifyLocationTask extends AsyncTask<Location, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Location... params) {

            // Uses the device locale, so getAdminArea may return the state name in that language.
            Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = null;

            Location location = params[0];
            boolean result;
            try {

                // Asks for at most one address. An empty or null list (no match, or no geocoder
                // backend) falls back to the web geocoding service.
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(),
                        1);

                if (addresses != null && addresses.size() > 0) {
                    // getAdminArea is the first-level area, such as "New York" for a fix in that
                    // state.
                    WFBaseUserManager.getInstance(mContext).setStateFullName(addresses.get(0).getAdminArea());
                    result = true;
                } else {
                    // Runs on the background thread, which matters because the web lookup is a
                    // blocking network call. A null result means the state could not be found.
                    String stateFullName = getStateFullNameWithGoogleAPI(location);
                    if (stateFullName != null) {
                        WFBaseUserManager.getInstance(mContext).setStateFullName(stateFullName);
                        result = true;
                    } else
                        result = false;
                }
            }catch ( IOException e) {
                // Posts the error report to the main looper because this code runs on a worker
                // thread. A delay of 0 runs it on the next main-loop turn. An IOException skips
                // the web fallback and fails the check.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WFErrorUtils.getInstance(mContext).onFail(mContext, "LOCATION REQUEST FAILED");
                    }
                }, 0);
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Success passes a null exception. Failure wraps a generic geocoder message, whichever
            // step failed.
            if(success)
                onCheckLocationCallbackFinished(true, null);
            else
                onCheckLocationCallbackFinished(false, new Exception("Failed to get Location from GeoCoder"));
        }
    }

    /**
     * Makes a blocking HTTP GET, so it must not run on the main thread. It takes the first result
     * and returns the long_name of the component whose types include administrative_area_level_1.
     * For example, a component {"long_name":"New
     * York","types":["administrative_area_level_1","political"]} yields "New York". It returns
     * null when there are no results or no matching component, and on any network or parsing
     * exception.
     */
    private String getStateFullNameWithGoogleAPI(Location location) {

        String stateFullname = null;

        try {
            OkHttpClient client = new OkHttpClient();
            // %f prints six decimal places with a point in any device locale. For example, 40.7128
            // and -74.006 become "40.712800,-74.006000".
            Request request = new Request.Builder().url(new URL(String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true",
                    location.getLatitude(), location.getLongitude()))).build();
            Response response = client.newCall(request).execute();
            String jsonData = response.body().string();
            JSONObject Jobject = new JSONObject(jsonData);
            JSONArray Jarray = Jobject.getJSONArray("results");
            if (Jarray.length() > 0) {
                JSONObject dict = Jarray.getJSONObject(0);

                // org.json getJSONArray throws on a missing key, so a result without
                // address_components ends in the catch and returns null.
                JSONArray address_components = dict.getJSONArray("address_components");
                for (int i = 0; i < address_components.length(); i++) {
                    JSONObject record = address_components.getJSONObject(i);
                    // A record without a "types" array likewise throws here, which ends the whole
                    // lookup with null rather than skipping that record.
                    JSONArray types = record.getJSONArray("types");
                    if (types != null) {
                        for (int j = 0; j < types.length(); j++) {
                            String type = types.getString(j);
                            if (type.equals("administrative_area_level_1")) {
                                stateFullname = record.getString("long_name");
                                return stateFullname;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stateFullname;
    }

    /**
     * successed is true with a null exception when a state name was stored. It is false with an
     * exception describing the step that failed.
     */
    public interface WFCheckLocationCallback {
        public void onFinished(boolean successed, Exception e);
    }
}
