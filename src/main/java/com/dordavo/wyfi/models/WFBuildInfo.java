package com.dordavo.wyfi.models;

/**
 * Access and check the build-configuration flags and build information.
 */
public final class WFBuildInfo {


    private WFBuildInfo() {
    }

    /**
     * The type of this build. (Development (debug), Staging (release), or Production (prod)).
     */
    private static final int Development = 0;
    private static final int Staging = 1;
    private static final int Production = 2;

    private static final String[] buildTypeStrings = {"debug", "release", "prod"};

    private static int buildType() {
        // Fixed to "prod", so buildType() always returns Production here.
        String build_type = "prod";

        if (build_type.equals(buildTypeStrings[0])) {
            return Development;
        } else if (build_type.equals(buildTypeStrings[1])) {
            return Staging;
        } else if (build_type.equals(buildTypeStrings[2])) {
            return Production;
        } else {
            // Unrecognised strings fall back to Development.
            return Development;
        }
    }

    public static String source() {
        return "android";
    }

    /**
     * Whether or not this is a development build.
     */
    public static boolean isDevMode() {
        return buildType() == Development;
    }

    public static boolean isStagingMode() {
        return buildType() == Staging;
    }

    public static boolean isProdMode() {
        return buildType() == Production;
    }

    /**
     * @return The app version string.
     */
    public static String buildVersion() {
        // For example "1.0 (34)". WFInstallation builds appVersion the same way.
        return String.format("%s (%d)", versionName(), versionCode());
    }

    public static String versionName() {
        return "1.0";
    }

    /**
     * @return The app version code.
     */
    public static int versionCode() {
        return 34;
    }

    @Override
    public String toString() {
        // Indexes buildTypeStrings by the type constant, so the array order must stay debug,
        // release, prod.
        return buildTypeStrings[buildType()];
    }
}
