// Stand-in for the Facebook Android SDK's FacebookSdk: Facebook sign-in is an outside service this
// host cannot reach (see login/LoginManager for what signs in instead).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * The stand-in needs no app id or server, so there is nothing to set up.
     */
    public static void sdkInitialize(Context context) {
    }
}
