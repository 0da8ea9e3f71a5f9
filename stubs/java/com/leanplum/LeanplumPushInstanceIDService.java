/*
 * Stand-in for Leanplum push: the Leanplum SDK is not served by any registry here, and its pushes
 * arrive through Play services, which this host lacks. Messages come in as service start intents.
 */
package com.leanplum;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started when the push token may have changed; hands that to onTokenRefresh.
 */
public class LeanplumPushInstanceIDService extends Service {
    private static final String TAG = "LeanplumPushInstanceIDService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Leanplum's own server is not here, so the base only notes the refresh. */
    public void onTokenRefresh() {
        Log.d(TAG, "token refresh for sender " + LeanplumPushService.getGcmSenderId());
    }
}
