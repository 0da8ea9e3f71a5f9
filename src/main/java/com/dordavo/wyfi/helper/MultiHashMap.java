package com.dordavo.wyfi.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps a list of values per activity, so they can be handled together when the activity goes.
 */
public class MultiHashMap<T> {

    private HashMap<Activity, ArrayList<T>> mMap = new HashMap<>();

    public void put(Activity activity, T value) {
        ArrayList<T> values = mMap.get(activity);
        if (values == null) {
            values = new ArrayList<>();
            mMap.put(activity, values);
        }
        values.add(value);
    }

    /**
     * Returns null when nothing is kept for the activity.
     */
    public ArrayList<T> get(Activity activity) {
        return mMap.get(activity);
    }

    public void remove(Activity activity) {
        mMap.remove(activity);
    }
}
