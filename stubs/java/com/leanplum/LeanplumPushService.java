/*
 * Stand-in for Leanplum push: the Leanplum SDK is not served by any registry here, and its pushes
 * arrive through Play services, which this host lacks. Messages come in as service start intents.
 */
package com.leanplum;

public final class LeanplumPushService {
    private static String sGcmSenderId;
    private static LeanplumPushNotificationCustomizer sCustomizer;

    private LeanplumPushService() {
    }

    public static void setGcmSenderId(String senderId) {
        sGcmSenderId = senderId;
    }

    public static String getGcmSenderId() {
        return sGcmSenderId;
    }

    public static void setCustomizer(LeanplumPushNotificationCustomizer customizer) {
        sCustomizer = customizer;
    }

    static LeanplumPushNotificationCustomizer getCustomizer() {
        return sCustomizer;
    }
}
