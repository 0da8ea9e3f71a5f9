/*
 * Stand-in for Google Play services app indexing: an indexing service reached through the Play
 * services app, which is not on this host, and no registry here serves the library. Nothing is
 * indexed; starts and ends are logged.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {
    final String mName;
    final Uri mUrl;

    private Thing(String name, Uri url) {
        mName = name;
        mUrl = url;
    }

    public static final class Builder {
        private String mName;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mUrl);
        }
    }
}
