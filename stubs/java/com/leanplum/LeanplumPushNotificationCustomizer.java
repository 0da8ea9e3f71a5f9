/*
 * Stand-in for Leanplum push: the Leanplum SDK is not served by any registry here, and its pushes
 * arrive through Play services, which this host lacks. Messages come in as service start intents.
 */
package com.leanplum;

import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public interface LeanplumPushNotificationCustomizer {
    void customize(NotificationCompat.Builder builder, Bundle notificationPayload);
}
