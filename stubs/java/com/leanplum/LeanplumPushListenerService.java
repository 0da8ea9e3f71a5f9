/*
 * Stand-in for Leanplum push: the Leanplum SDK is not served by any registry here, and its pushes
 * arrive through Play services, which this host lacks. Messages come in as service start intents.
 */
package com.leanplum;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Started with the sender in the "from" extra and the message as the other extras.
 */
public class LeanplumPushListenerService extends Service {
    private static int sNextNotificationId = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Posts the message as a notification, through the customizer set on LeanplumPushService. */
    public void onMessageReceived(String from, Bundle data) {
        String message = data.containsKey("lp_message") ? data.getString("lp_message") : data.getString("message");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true);
        LeanplumPushNotificationCustomizer customizer = LeanplumPushService.getCustomizer();
        if (customizer != null)
            customizer.customize(builder, data);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(sNextNotificationId++, builder.build());
    }
}
