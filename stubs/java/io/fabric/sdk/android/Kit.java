/*
 * Stand-in for Fabric/Crashlytics: crash reporting is an outside service and no registry here
 * serves the SDK. Kits are recorded; nothing is reported.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
