/*
 * Stand-in for Google Play services app indexing: an indexing service reached through the Play
 * services app, which is not on this host, and no registry here serves the library. Nothing is
 * indexed; starts and ends are logged.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {
    private static final String TAG = "AppIndexApi";

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
        Log.d(TAG, "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.d(TAG, "end " + action);
    }
}
