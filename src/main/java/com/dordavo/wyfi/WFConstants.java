package com.dordavo.wyfi;

/**
 * App-wide constants. API_BASE_URL and BRANCH_KEY are set by WFApplication.initApp for the
 * build type.
 */
public class WFConstants {
    public static String API_BASE_URL;
    public static String BRANCH_KEY;

    public static final String PRIVACY_POLICY_URL = "https://legal.example/privacy";
    public static final String TERMS_OF_SERVICE_URL = "https://legal.example/terms";

    public static final String S3_BUCKET_NAME = "app-uploads";

    /** SMS text put before the invitation link. */
    public static String lpInvitationMessage = "I shared a Wi-Fi network with you. Get it here:";

    /** Entries of the side index on the invite screen. */
    public static final String[] ALPHABET = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
}
