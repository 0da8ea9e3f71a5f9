/*
 * Handles incoming push messages: a bundle carrying an "lp_version" key goes to the superclass,
 * and every other one is shown as a notification whose text is the bundle's "message" value.
 * Tapping that notification opens WFMainActivity with the same text under the "inviteNotification"
 * extra.
 */
package com.dordavo.wyfi.manager.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.leanplum.LeanplumPushListenerService;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.utils.WFUtils;

import java.util.Date;

public class WFGcmListenerService extends LeanplumPushListenerService {

    private static final String TAG = "WFGcmListenerService";


    @Override
    public void onMessageReceived(String from, Bundle data) {

        if (data.containsKey("lp_version")) {
            // Message from Leanplum.
            super.onMessageReceived(from, data);
        } else {
            // Message not from Leanplum.
            String message = data.getString("message");
            String message_id = data.getString("_id");
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);

            if (from.startsWith("/topics/")) {
                // message received from some topic.
            } else {
                // normal downstream message.

            }
            sendNotification(message);
        }

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        // The cast keeps the low 32 bits of the millisecond clock, which can be negative; using it
        // as both request code and notification ID gives each message its own notification and
        // pending intent instead of replacing the previous one.
        final int NOTIFY_ID = (int)new Date().getTime();   // use as the notification ID and the request code

        Intent intent = new Intent(this, WFMainActivity.class);
        intent.putExtra("inviteNotification", message);
        // If WFMainActivity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFY_ID /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel dismisses the notification when it is tapped; the small icon comes from
        // WFUtils.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(WFUtils.getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID /* ID of notification */, notificationBuilder.build());
    }
}
