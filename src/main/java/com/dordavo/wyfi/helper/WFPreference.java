package com.dordavo.wyfi.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordavo.wyfi.models.WFBaseObject;

/**
 * SharedPreferences holding WFBaseObject JSON and plain strings; a null value removes the key.
 */
public class WFPreference {

    private static final String PREF_NAME = "WFPreference";

    private static WFPreference instance;

    private Context mContext;

    private WFPreference(Context context) {
        mContext = context;
    }

    /**
     * A later call's context replaces the stored one, as in WFCacheManager.
     */
    public static WFPreference getInstance(Context context) {
        if (instance == null) {
            instance = new WFPreference(context);
        }
        instance.mContext = context;
        return instance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void putObject(String key, WFBaseObject object) {
        putString(key, object == null ? null : object.toJson());
    }

    /**
     * Returns null when the key is absent or its JSON does not parse into objectClass.
     */
    public WFBaseObject getObject(String key, Class objectClass) {
        return WFBaseObject.objectFromJson(getString(key), objectClass);
    }

    public void putString(String key, String value) {
        if (value == null) {
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }

    public String getString(String key) {
        return getPreferences().getString(key, null);
    }
}
