package com.dordavo.wyfi.manager.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.models.WFInstallation;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push token for the GCM sender and registers it with the installation.
 */
public class WFRegistrationIntentService extends IntentService {

    private static final String TAG = "WFRegistrationIntentService";

    public WFRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // The application context outlives this service, for the installation's later calls.
            WFInstallation.getInstance(getApplicationContext());
            WFInstallation.registerToken(token);
        } catch (IOException e) {
            Log.e(TAG, "Failed to get the push token", e);
        }
    }
}
