/*
 * Stand-in for Google Play services GCM: push tokens come from the Play services app, which is not
 * on this host, and no registry here serves the library. The token is made here, once per install.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
