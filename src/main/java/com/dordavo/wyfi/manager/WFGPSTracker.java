package com.dordavo.wyfi.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.dordavo.WFApplication;
import com.dordavo.wyfi.R;

/**
 * Last known device location from the GPS and network providers.
 */
public class WFGPSTracker {

    private static final String TAG = "WFGPSTracker";

    private static WFGPSTracker instance;

    private Context mContext;
    private Location mLocation;

    private WFGPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    public static WFGPSTracker getInstance() {
        if (instance == null) {
            instance = new WFGPSTracker(WFApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Refreshes the location from the last fix of the GPS provider, else the network provider.
     * Keeps the previous location when neither has one or location permission is missing.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                mLocation = location;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
        }
        return mLocation;
    }

    /**
     * Refreshes first, so it also sees a fix that arrived after a permission was granted.
     */
    public boolean canGetLocation() {
        return getLocation() != null;
    }

    public double getLatitude() {
        return mLocation == null ? 0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0 : mLocation.getLongitude();
    }

    /**
     * Offers the location settings screen. Built on the application context, as callers pass none.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.app_name))
                .setMessage("Location is off. Turn it on in Settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
