/*
 * Stand-in for Fabric/Crashlytics: crash reporting is an outside service and no registry here
 * serves the SDK. Kits are recorded; nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static final String TAG = "Fabric";

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.d(TAG, "with " + kits.length + " kit(s)");
        return new Fabric(Arrays.asList(kits));
    }

    public Collection<Kit> getKits() {
        return Collections.unmodifiableList(mKits);
    }
}
