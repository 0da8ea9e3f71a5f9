/*
 * Stand-in for Fabric/Crashlytics: crash reporting is an outside service and no registry here
 * serves the SDK. Kits are recorded; nothing is reported.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
