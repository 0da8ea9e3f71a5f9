/*
 * Stand-in for Google Play services app indexing: an indexing service reached through the Play
 * services app, which is not on this host, and no registry here serves the library. Nothing is
 * indexed; starts and ends are logged.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
