/*
 * Initializes the app process once at startup: it publishes static handles to itself, chooses the
 * API base URL and Branch key by build mode (a system property can override the URL), sets up
 * crash reporting, push-notification styling and the Facebook SDK, then prepares a Retrofit
 * builder for that URL and starts the monitor service unless one is already running. The base URL
 * must be settled before the builder is made, since the builder captures it once.
 */
package com.dordavo;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.dordavo.monitor.WFMonitorIntentService;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.models.WFBuildInfo;
import com.dordavo.wyfi.models.WFInstallation;
import com.dordavo.wyfi.utils.WFUtils;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class WFApplication extends MultiDexApplication {
    public static final String TAG = "WFApplication";

    /**
     * Null until onCreate runs; getInstance and getAppContext return whatever was stored here and
     * in appContext.
     */
    public static WFApplication instance;
    private static Context appContext;

    /**
     * Configured only with the base URL and Jackson converter; stays null until initApp has run.
     */
    public Retrofit.Builder retrofitBuilder;

    public static WFApplication getInstance(){
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Branch.getAutoInstance(this);
        instance = this;
        appContext = this;

        initApp();
    }


    private void initApp() {
        if(WFBuildInfo.isProdMode()){
            WFConstants.API_BASE_URL = "https://api-production.example/api/v1";
            WFConstants.BRANCH_KEY = getString(R.string.branch_key_live);
        }
        else{
            WFConstants.API_BASE_URL = "http://api-dev.example/api/v1";
            WFConstants.BRANCH_KEY = getString(R.string.branch_key_test);
        }
        // When the wyfi.api.url system property is set, it replaces the mode default; otherwise
        // the value chosen above is kept.
        WFConstants.API_BASE_URL = System.getProperty("wyfi.api.url", WFConstants.API_BASE_URL);

        WFInstallation.getInstance(getApplicationContext());
        Fabric.with(this, new Crashlytics());
        LeanplumPushService.setGcmSenderId(this.getString(R.string.gcm_defaultSenderId));
        // Each push built through this customizer gets the app's small icon and only the default
        // sound.
        LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {
            @Override
            public void customize(NotificationCompat.Builder notificationBuilder, Bundle notificationPayload) {
                notificationBuilder.setSmallIcon(WFUtils.getNotificationIcon());
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }
        });

        FacebookSdk.sdkInitialize(getApplicationContext());
        
        // A slash is appended because Retrofit requires a base URL ending in one; for example
        // .../api/v1 becomes .../api/v1/, so relative endpoint paths resolve under v1.
        retrofitBuilder = new Retrofit.Builder().
                baseUrl(WFConstants.API_BASE_URL + "/");
        retrofitBuilder.addConverterFactory(JacksonConverterFactory.create());

        launchService();
    }

    private void launchService(){
        if(!isServiceRunning()){
            startService(new Intent(this, WFMonitorIntentService.class));
        }
    }

    private boolean isServiceRunning() {
        boolean isRunning = false;

        ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.v(TAG, service.service.getClassName());
            // Matches on the fully qualified class name string, so renaming or moving the service
            // class would make this check miss and start the service again.
            if ("com.dordavo.monitor.WFMonitorIntentService".equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
