/*
 * Stand-in for Google Play services GCM: push tokens come from the Play services app, which is not
 * on this host, and no registry here serves the library. The token is made here, once per install.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The state lives in SharedPreferences, so each call may hand out a fresh view of it. */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** A random token per sender and scope, made on first request and kept for the install. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
