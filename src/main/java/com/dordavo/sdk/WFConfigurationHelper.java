package com.dordavo.sdk;

import android.net.wifi.WifiConfiguration;

/**
 * Builds WifiConfigurations for open, WEP and WPA/WPA2-PSK networks from an unquoted SSID.
 */
public class WFConfigurationHelper {

    public static WifiConfiguration createOpenConfig(String ssid) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /** Hex keys of 10, 26 or 58 digits are used as they are, other keys as quoted ASCII. */
    public static WifiConfiguration createWepConfig(String ssid, String password) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        int length = password.length();
        boolean isHex = (length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]+");
        config.wepKeys[0] = isHex ? password : quoted(password);
        config.wepTxKeyIndex = 0;
        return config;
    }

    public static WifiConfiguration createPskConfig(String ssid, String password) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.preSharedKey = quoted(password);
        return config;
    }

    private static WifiConfiguration newConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        return config;
    }

    private static String quoted(String str) {
        return "\"" + str + "\"";
    }
}
