package com.dordavo.wyfi.manager.gcm;

import android.content.Intent;

import com.leanplum.LeanplumPushInstanceIDService;

public class WFInstanceIDListenerService extends LeanplumPushInstanceIDService {

    /**
     * Called when the InstanceID token is updated; starts the registration service.
     */
    @Override
    public void onTokenRefresh() {
        // The superclass handler is not called; registration is left to
        // WFRegistrationIntentService.
        Intent intent = new Intent(this, WFRegistrationIntentService.class);
        startService(intent);
    }

}
