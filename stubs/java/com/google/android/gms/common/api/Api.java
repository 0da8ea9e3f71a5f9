/*
 * Stand-in for Google Play services app indexing: an indexing service reached through the Play
 * services app, which is not on this host, and no registry here serves the library. Nothing is
 * indexed; starts and ends are logged.
 */
package com.google.android.gms.common.api;

public final class Api {
    final String mName;

    public Api(String name) {
        mName = name;
    }
}
