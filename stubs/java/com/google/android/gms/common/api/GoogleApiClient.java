/*
 * Stand-in for Google Play services app indexing: an indexing service reached through the Play
 * services app, which is not on this host, and no registry here serves the library. Nothing is
 * indexed; starts and ends are logged.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final List<Api> mApis;
    private boolean mConnected;

    private GoogleApiClient(List<Api> apis) {
        mApis = apis;
    }

    /** The services behind the APIs are not here: connecting only marks the client connected. */
    public void connect() {
        mConnected = true;
        Log.d(TAG, "connect " + mApis.size() + " api(s)");
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
