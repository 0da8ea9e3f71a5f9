/*
 * Stand-in for the Leanplum SDK's internal log helper (obfuscated name kept, as the committed
 * com/leanplum/a/a files call it): the SDK is not served by any registry here.
 */
package com.leanplum.a;

import android.util.Log;

public final class q {
    private static final String TAG = "Leanplum";

    private q() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
