/*
 * Keeps one shared record of the device's current Wi-Fi connection and uses WifiManager to scan
 * for, add, connect to and remove saved networks, plus a background check for captive portals.
 * Almost every public operation first calls isAvailableSDK, which on first use starts a background
 * key check against a remote server using the manifest access and secret keys, and later calls
 * depend on its answer. Callers get the shared instance with getInstance, then call
 * synchronizeActiveNetwork so that currentNetwork and currentSecurityType describe the live
 * connection. The getters, verifyNewNetwork and recoveringOriginalNetwork read that snapshot, and
 * verifyNewNetwork stores an added network id that getCheckingNetworkId and removeTemporaryNetwork
 * use.
 */
package com.dordavo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * WFNetworkManager
 * target - hold and manage current network information
 * precondition - should getting an instance when WFNetworkManager first use.
 *                should call synchronizeActiveNetwork for synchronize to current network before task
 *                example :
 *                WFNetworkManager.getInstance(current activity or application context);
 *                WFNetworkManager.getInstance(context).synchronizeActiveNetwork();
 */
public class WFNetworkManager {
    private static final String TAG = "WFNetworkManager";
    /**
     * Used as both the connect timeout and the read timeout of the captive-portal probe, so that
     * probe can wait up to 10 s for each.
     */
    private static final int SOCKET_TIMEOUT_MS = 10000;
    /**
     * Host for the captive-portal probe when the global setting captive_portal_server is not set.
     */
    private static final String DEFAULT_SERVER = "connectivitycheck.gstatic.com";
    /**
     * Matches the -1 that WifiManager.addNetwork returns on failure, so installConferenceWiFi can
     * return the add result unchanged.
     */
    public static final int INVALID_NETWORK_ID = -1;
    private Context mContext;

    /**
     * Holds an EncMgmt constant found by looking up the connected SSID in the latest scan results
     * during synchronizeActiveNetwork.
     */
    private int currentSecurityType;
    /**
     * Set on the caller's thread by isCaptivePortalNetwork and read by its worker thread.
     */
    private URL mURL;

    /*
     * handling Wi-fi
     */
    private WifiManager manager;
    /**
     * Snapshot taken by synchronizeActiveNetwork; it stays null until that call finds a connected
     * Wi-Fi network.
     */
    private WifiInfo currentNetwork = null;
    /**
     * Id returned by addNetwork in verifyNewNetwork, or -1 before any such call;
     * removeTemporaryNetwork removes this id but does not reset it.
     */
    private int tempNetworkId;
    private WifiManager.WifiLock wifiLock;

    // NetworkManager instance
    private static WFNetworkManager instance;

    /**
     * Used by isCaptivePortalNetwork; onFinished runs on that method's worker thread unless the
     * SDK check fails, in which case it runs at once on the caller's thread.
     */
    public interface NetworkManagerCallback {
        void onFinished(boolean isCaptivePortal);
    }

    // checking SDK
    private Boolean isActiveSDK = false;
    /**
     * Both keys are read from manifest meta-data; if either one is null, isAvailableSDK returns
     * false and no authorization request is sent.
     */
    private String mAccessKey = null;
    private String mSecretKey = null;
    /**
     * Filled from the server's "message" field when it rejects the keys, and shown as a toast by
     * isAvailableSDK.
     */
    private String authorizeErrorMessage = null;
    /**
     * Authorization progress: 0 means not started or failed with an exception, 1 means a request
     * is running, 2 means the server answered with HTTP 200; the worker thread in authorizeAPI
     * writes it.
     */
    private Integer authorizeSDKStatus = 0;

    private WFNetworkManager(Context context) {
        if (context != null) {
            this.mContext = context;
        }

        currentNetwork = null;
        currentSecurityType = EncMgmt.NONE;
        tempNetworkId = INVALID_NETWORK_ID;

        // The WifiManager is fetched from mContext, so this constructor needs a non-null context.
        manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // getting access and secret keys from the AndroidManifest.xml meta-data
        mAccessKey = WFNetworkUtils.getMetaDataFromKey(context, "com.dordavo.sdk.ACCESS_KEY");
        mSecretKey = WFNetworkUtils.getMetaDataFromKey(context, "com.dordavo.sdk.SECRET_KEY");
    }

    // getting a single instance
    public static WFNetworkManager getInstance(Context context) {
        // Only the first call with a non-null context creates the instance; a null context returns
        // whatever exists, which is null if nothing has been created yet.
        if (instance == null && context != null) {
            instance = new WFNetworkManager(context);
        }

        if (context != null) {
            // Every later call with a non-null context replaces the stored context and
            // WifiManager, so toasts and system services use the most recent context.
            instance.setContext(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.mContext  = context;
        this.manager   = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    }

    @Nullable
    public String getSsid() {
        String result = null;
        if (isAvailableSDK()) {
            if (currentNetwork != null) {
                result = currentNetwork.getSSID();
            }
        }

        return result;
    }

    @Nullable
    public String getSsidByRemovedQuote() {
        String result = null;
        if (isAvailableSDK()) {
            if (currentNetwork != null) {
                // Same SSID as getSsid but with its surrounding quotes removed by WFNetworkUtils.
                result = WFNetworkUtils.removedQuoteString(currentNetwork.getSSID());
            }
        }
        return result;
    }

    @Nullable
    public String getBssid() {
        String result = null;
        if (isAvailableSDK()) {
            if (currentNetwork != null) {
                result = currentNetwork.getBSSID();
            }
        }
        return result;
    }

    @Nullable
    public String getMacAddress() {
        String result = null;
        if (isAvailableSDK()) {
            if (currentNetwork != null) {
                result = currentNetwork.getMacAddress();
            }
        }
        return result;
    }

    /*
     * 현재 접속중인 네트워크를 동기화한다.
     * currentNetwork stays null when not connected to Wi-fi
     */
    public void synchronizeActiveNetwork() {
        if (isAvailableSDK()) {
            // Cleared first, so any path that does not reach a connected Wi-Fi network leaves it
            // null; currentSecurityType is not cleared and keeps its earlier value.
            currentNetwork = null;
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null)
            {
                // Both a Wi-Fi transport and a connected state are needed; a mobile-data
                // connection only logs.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()) {
                    WifiInfo wifiInfo = manager.getConnectionInfo();
                    if (wifiInfo != null) {
                        currentNetwork  = wifiInfo;
                        // Security is not read from WifiInfo; it is taken from the capabilities of
                        // the first scan result with the same unquoted SSID, and is NONE if there
                        // is none.
                        currentSecurityType = securityModeFromSSID(wifiInfo.getSSID());
                        Log.v(TAG, "active network id - " + String.valueOf(currentNetwork.getNetworkId()));
                    }
                }
                else {
                    Log.v(TAG, "not connected to Wi-Fi");
                }
            }
            else
            {
                Log.v(TAG, "NO INTERNET CONNECTION");
                Toast.makeText(mContext, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();

            }
        }
    }

    public void setEnableWireless(boolean status) {
        if (isAvailableSDK()) {
            boolean currentWifiStatus = manager.isWifiEnabled();
            // The toast appears only when Wi-Fi is being switched from off to on; setWifiEnabled
            // is called in every case.
            if (currentWifiStatus == false && status == true) {
                Toast.makeText(mContext, "Wi-Fi is disabled... making it enabled", Toast.LENGTH_LONG).show();
            }
            manager.setWifiEnabled(status);
        }
    }

    public List<ScanResult> getNearbyWireless() {
        if (!isAvailableSDK()) {
            return null;
        }
        // Returns the system's latest cached scan; no new scan is started here.
        return manager.getScanResults();
    }

    public int getCurrentSecurityType() {
        if (!isAvailableSDK()) {
            return 0;
        }
        return currentSecurityType;
    }

    /**
     * Answers from the cached scan results only: true when any result's unquoted SSID equals the
     * unquoted argument, for example "Cafe" matches a scan SSID of "\"Cafe\"".
     */
    public boolean isConnectable(String strSSID) {
        if (!isAvailableSDK()) {
            return false;
        }
        String cleanSSID = WFNetworkUtils.removedQuoteString(strSSID);

        List<ScanResult> networkList = manager.getScanResults();
        if (networkList == null) return false;

        for (ScanResult network : networkList) {
            String scanResultSSID = WFNetworkUtils.removedQuoteString(network.SSID);
            if (scanResultSSID.equals(cleanSSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the security type of the first scan result whose unquoted SSID matches, or NONE when
     * the scan list is null or has no match.
     */
    private int securityModeFromSSID(String strSSID) {
        if (!isAvailableSDK()) {
            return EncMgmt.NONE;
        }

        String cleanSSID = WFNetworkUtils.removedQuoteString(strSSID);
        int scanResultSecurity = EncMgmt.NONE;
        List<ScanResult> networkList = manager.getScanResults();
        if (networkList == null) return scanResultSecurity;

        for (ScanResult network : networkList) {
            final String resultSSID = WFNetworkUtils.removedQuoteString(network.SSID);
            if (resultSSID.equals(cleanSSID)) {
                scanResultSecurity = convertStringToIndexForSecurityType(network.capabilities);
                break;
            }
        }
        return scanResultSecurity;
    }

    /**
     * Each constant is also the index of its name in strings, so strings[PSK] is "PSK"; the
     * classifiers below depend on this order.
     */
    public static class EncMgmt {
        public final static int NONE = 0;
        public final static int WEP  = 1;
        public final static int WPA  = 2;
        public final static int PSK  = 3;

        public final static String[] strings = {"NONE", "WEP", "WPA", "PSK"};

        private EncMgmt() {

        }
    }

    /**
     * Capabilities are upper-cased and then tested PSK first, then WPA, then WEP, because a PSK
     * entry also contains "WPA": "[WPA2-PSK-CCMP][ESS]" gives PSK (3), "[WPA-EAP-TKIP]" gives WPA
     * (2), "[WEP]" gives WEP (1), and "[ESS]", null or empty gives NONE (0).
     */
    public static int convertStringToIndexForSecurityType(String Capabilities) {
        int scanResultSecurity;

        if (Capabilities != null && !Capabilities.isEmpty()) {
            Capabilities = Capabilities.toUpperCase();

            if (Capabilities.contains(EncMgmt.strings[EncMgmt.PSK])) {
                scanResultSecurity = EncMgmt.PSK;
            } else if (Capabilities.contains(EncMgmt.strings[EncMgmt.WPA])) {
                scanResultSecurity = EncMgmt.WPA;
            } else if (Capabilities.contains(EncMgmt.strings[EncMgmt.WEP])) {
                scanResultSecurity = EncMgmt.WEP;
            } else {
                scanResultSecurity = EncMgmt.NONE;
            }
        }
        else {
            scanResultSecurity = EncMgmt.NONE;
        }

        return scanResultSecurity;
    }

    /**
     * Uses the same PSK, WPA, WEP order as convertStringToIndexForSecurityType, but compares
     * case-sensitively on the raw capabilities string and returns NONE for a null ScanResult.
     */
    public static int getSecurityModeByIndex(ScanResult network) {
        if ( network != null ) {
            final String Capabilities = network.capabilities;

            if (Capabilities.contains(EncMgmt.strings[EncMgmt.PSK])) {
                return EncMgmt.PSK;
            }
            else if ( Capabilities.contains(EncMgmt.strings[EncMgmt.WPA]) ) {
                return EncMgmt.WPA;
            }
            else if (Capabilities.contains(EncMgmt.strings[EncMgmt.WEP])) {
                return EncMgmt.WEP;
            }
        }

        return EncMgmt.NONE;
    }

    /**
     * Requires a prior synchronizeActiveNetwork that found Wi-Fi; a null ssid falls back to the
     * current network's unquoted SSID. The network is only added, not enabled, so true means the
     * configuration was accepted with a non-negative id.
     */
    public boolean verifyNewNetwork(int security, String ssid, String password) {
        if ( !isAvailableSDK() ) {
            return false;
        }

        boolean result = false;
        if ( currentNetwork == null) {
            Log.v(TAG, "There is no active network");
            return result;
        }

        if (ssid == null) {
            ssid = getSsidByRemovedQuote();
        }

        WifiConfiguration wfc = createWifiConfigiration(security, ssid, password);
        if (wfc == null) {
            Log.v(TAG, "failed create Wifi configuration");
            Toast.makeText(mContext, "Failed create configuration", Toast.LENGTH_SHORT).show();
            return result;
        }

        // Kept in tempNetworkId so the caller can later read it through getCheckingNetworkId or
        // delete it with removeTemporaryNetwork.
        tempNetworkId = manager.addNetwork(wfc);
        Log.v(TAG, "checkId - " + String.valueOf(tempNetworkId));
        if (tempNetworkId >= 0) {
            result = true;
        } else {
            Log.v(TAG, "Unable to verify network");
            Toast.makeText(mContext, "Incorrect configuration. Unable to verify network", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Returns the new network id, or INVALID_NETWORK_ID when the SDK check fails, no configuration
     * can be built, or addNetwork rejects it.
     */
    public int installConferenceWiFi(int securityType, @NonNull String newSSID, @Nullable String password) {
        if (!isAvailableSDK()) {
            return INVALID_NETWORK_ID;
        }

        String ssid = WFNetworkUtils.removedQuoteString(newSSID);

        WifiConfiguration wfc = createWifiConfigiration(securityType, ssid, password);
        if (wfc == null) {
            Log.v(TAG, "failed create Wifi configuration");
            return INVALID_NETWORK_ID;
        }

        Log.v(TAG, "install network - " + wfc.SSID);

        // Any saved configuration with the same SSID is removed and saved first, so the addNetwork
        // below does not leave two entries for one SSID.
        WifiConfiguration existingConfig = findNetworkInExistingConfig(ssid);
        if (existingConfig != null) {
            manager.removeNetwork(existingConfig.networkId);
            manager.saveConfiguration();
        }

        int newGeneratedId = manager.addNetwork(wfc);
        Log.v(TAG, "Install nid - " + String.valueOf(newGeneratedId));

        if (newGeneratedId != INVALID_NETWORK_ID) {
            // Switching to the network is tried only if its SSID appears in the cached scan;
            // otherwise the configuration is just saved for later.
            if ( isConnectable(ssid) ) {
                manager.disconnect();
                // With the second argument true, enableNetwork also disables the other saved
                // networks, so the device moves to the new one after the disconnect above.
                if ((manager.enableNetwork(newGeneratedId, true))) {
                    Log.v(TAG, "Associating to network " + wfc.SSID);
                    if (manager.reconnect()) {
                        Log.v(TAG, "Connected to network " + wfc.SSID);
                        // override Wi-Fi connection information changed
                        manager.saveConfiguration();
                        manager.reassociate();
                        manager.reconnect();
                    }
                    else {
                        Log.v(TAG, "Connection failed to network " + wfc.SSID);
                    }
                }
                else {
                    Log.v(TAG, "Failed to enable network" + wfc.SSID);
                }
            }
            else {
                manager.saveConfiguration();
                Toast.makeText(mContext, "Installed New Network", Toast.LENGTH_SHORT).show();
                Log.v(TAG, "Installed new network - " + wfc.SSID);
            }
        } else {
            Log.v(TAG, "Unable to install network " + wfc.SSID);
            Toast.makeText(mContext, "Invalid Wi-Fi configuration.", Toast.LENGTH_SHORT).show();
        }

        return newGeneratedId;
    }

    /**
     * Chooses the configuration builder by security type; a null or empty password counts as no
     * password.
     */
    private WifiConfiguration createWifiConfigiration(int securityType, String ssid, String password) {
        if (!isAvailableSDK()) {
            return null;
        }

        WifiConfiguration wfc;
        boolean isAvailablePassword = true;

        if (password == null || password.length() < 1) {
            isAvailablePassword = false;
        }

        switch (securityType) {
            // NONE with a password still builds a PSK configuration, and only NONE without a
            // password gives an open one.
            case EncMgmt.NONE:
                if (isAvailablePassword == true) {
                    wfc = WFConfigurationHelper.createPskConfig(ssid, password);
                }
                else {
                    wfc = WFConfigurationHelper.createOpenConfig(ssid);
                }
                break;

            case EncMgmt.WEP:
                wfc = WFConfigurationHelper.createWepConfig(ssid, password);
                break;

            case EncMgmt.WPA:
            case EncMgmt.PSK:
                wfc = WFConfigurationHelper.createPskConfig(ssid, password);
                break;

            // Any unknown security value builds an open configuration.
            default:
                wfc = WFConfigurationHelper.createOpenConfig(ssid);
                break;
        }
        return wfc;
    }

    /**
     * Re-enables the network id captured at the last synchronizeActiveNetwork and reconnects;
     * nothing happens if that call found no Wi-Fi.
     */
    public void recoveringOriginalNetwork() {
        if (isAvailableSDK()) {
            if (currentNetwork != null) {
                manager.enableNetwork(currentNetwork.getNetworkId(), true);
                manager.reconnect();
            }
        }
    }

    public final int getCheckingNetworkId() {
        return tempNetworkId;
    }

    /**
     * Removes the network added by verifyNewNetwork and saves, while tempNetworkId keeps the old
     * id.
     */
    public void removeTemporaryNetwork() {
        if (isAvailableSDK()) {
            manager.removeNetwork(tempNetworkId);
            manager.saveConfiguration();
        }
    }

    @Nullable
    private WifiConfiguration findNetworkInExistingConfig(String ssid) {
        if ( !isAvailableSDK() ) {
            return null;
        }

        // Saved configurations store SSIDs inside double quotes, so Cafe is compared as
        // "\"Cafe\"".
        String quotedString = String.format("\"%s\"",ssid);

        List<WifiConfiguration> existingConfigs = manager.getConfiguredNetworks();
        if ( existingConfigs == null ) return null;
        for (WifiConfiguration existingConfig : existingConfigs) {
            Log.v(TAG, "installed config " + existingConfig.SSID + " - " + quotedString + " status - " + existingConfig.status);
            if (existingConfig.SSID.equals(quotedString)) {
                Log.v(TAG, "already installed config " + existingConfig.SSID);
                return existingConfig;
            }
        }

        return null;
    }

    /**
     * Removes every saved network; when a removal is refused the network is disabled instead, and
     * the configuration is saved once after the loop.
     */
    private void removeAllConfiguration() {
        if ( !isAvailableSDK() ) {
            return;
        }

        List<WifiConfiguration> existingConfigs = manager.getConfiguredNetworks();
        if ( existingConfigs == null ) {
            return;
        }

        for (WifiConfiguration existingConfig : existingConfigs) {
            boolean removeResult = manager.removeNetwork(existingConfig.networkId);
            if (removeResult) {
                Log.v(TAG, "success remove config - " + existingConfig.SSID);
            } else {
                manager.disableNetwork(existingConfig.networkId);
                Log.v(TAG, "failure remove config - " + existingConfig.SSID);
            }
        }
        manager.saveConfiguration();
    }

    /**
     * Gate for almost every operation. Once the server has accepted the keys it returns true.
     * While unauthorized: status 2 shows a toast and returns false; status 0 with a network and
     * both keys starts authorizeAPI and returns true; missing keys return false; status 1 or no
     * network returns true. So calls made while the check is pending or not yet possible are
     * allowed.
     */
    private boolean isAvailableSDK() {
        boolean result = true;

        if ( !isActiveSDK ) {
            if (authorizeSDKStatus == 2) {
                if (authorizeErrorMessage != null) {
                    Toast.makeText(mContext, authorizeErrorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Unauthorized SDK Key", Toast.LENGTH_SHORT).show();
                }
                result = isActiveSDK;
            }
            else if (authorizeSDKStatus != 1 && WFNetworkUtils.isNetworkAvailable(mContext)) {
                if (mAccessKey != null && mSecretKey != null) {
                    authorizeAPI(mAccessKey, mSecretKey);
                }
                else {
                    result = false;
                }
            }
        }

        return result;
    }

    private void authorizeAPI(final String accessKey, final String secretKey) {
        // The request runs on a new thread, so isAvailableSDK returns before the answer arrives
        // and sees the result only on later calls.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                // Set before the request, so calls to isAvailableSDK in the meantime do not start
                // a second authorization.
                authorizeSDKStatus = 1;

                try {
                    URL url = new URL("https://api.sdk-provider.example/api/v1/key/verify");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                    JSONObject data = new JSONObject();
                    data.put("access", accessKey);
                    // The payload is a JWT built by encodedString from the two keys; the secret
                    // key itself is not put in the request body.
                    data.put("payload", encodedString(accessKey, secretKey));

                    urlConnection.getOutputStream().write(data.toString().getBytes("UTF-8"));
                    urlConnection.connect();

                    if ( urlConnection.getResponseCode() == 200 )
                    {
                        // Any 200 answer sets status 2, even when the body reports failure; a
                        // non-200 answer leaves status at 1, so isAvailableSDK neither retries nor
                        // refuses.
                        authorizeSDKStatus = 2;
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String returnJsonBuf;
                        StringBuilder builder = new StringBuilder();
                        while ( ( returnJsonBuf = br.readLine() ) != null )
                        {
                            builder.append( returnJsonBuf + "\n" );
                        }

                        br.close();

                        Log.v(TAG, "authorization sdk status - " + builder.toString());
                        JSONObject jsonResponse = new JSONObject(builder.toString());

                        // getBoolean throws JSONException when "success" is missing, and the catch
                        // below then resets the status to 0.
                        if (jsonResponse.getBoolean("success")) {
                            isActiveSDK = true;
                        }
                        else {
                            isActiveSDK = false;
                            if (jsonResponse.has("message")) {
                                authorizeErrorMessage = jsonResponse.getString("message");
                            }
                            Log.v(TAG, "Invalid SDK certificates - " + jsonResponse.getString("message"));
                        }
                    }
                    else
                    {
                        Log.v(TAG, "SDK server connection failed!!!");
                    }

                } catch (MalformedURLException e) {
                    // Each exception resets the status to 0, so the next isAvailableSDK call with
                    // a network starts a new authorization.
                    authorizeSDKStatus = 0;
                    e.printStackTrace();
                } catch (IOException e) {
                    authorizeSDKStatus = 0;
                    e.printStackTrace();
                } catch (JSONException e) {
                    authorizeSDKStatus = 0;
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            }
        });

        thread.start();
    }


    /**
     * Builds a compact JWT whose only claim is the access key, signed with HS256; the String
     * overload of signWith takes a Base64-encoded key, which is why the secret is encoded first.
     */
    private String encodedString(String access, String secret)
    {
        String jwt = null;

        Map<String, Object> claimMap = new HashMap<>();
        claimMap.put("access", access);

        Claims claims = Jwts.claims(claimMap);

        String test = Base64.encodeToString(secret.getBytes(), android.util.Base64.DEFAULT);
        jwt = Jwts.builder().setClaims(claims).signWith(SignatureAlgorithm.HS256, test).compact();
        return jwt;
    }

    /**
     * Requests the http generate_204 url of the captive portal server to determine whether this
     * is a captive portal network.
     * The callback receives true when the server answers with a redirect (3xx), false otherwise.
     */

    public void isCaptivePortalNetwork(final NetworkManagerCallback callback) {
        if (!isAvailableSDK()) {
            callback.onFinished(false);
            return;
        }
        // The system's captive_portal_server global setting takes priority, with DEFAULT_SERVER
        // used only when it is unset.
        String server = Settings.Global.getString(mContext.getContentResolver(), "captive_portal_server");
        if (server == null) {
            server = DEFAULT_SERVER;
        }

        Locale locale = mContext.getResources().getConfiguration().locale;
        // For the Simplified Chinese, China and Traditional Chinese locales, the host is replaced
        // by g.cn, even over the system setting.
        if (Locale.SIMPLIFIED_CHINESE.equals(locale) || Locale.CHINA.equals(locale) || Locale.TRADITIONAL_CHINESE.equals(locale)) {
            server = "g.cn";
        }

        try {
            // Plain HTTP is used on purpose, since a portal can only redirect requests it is able
            // to intercept.
            mURL = new URL("http", server, "/generate_204");
        } catch (MalformedURLException e) {
            Log.v(TAG, "Invalid captive portal URL, server=" + server);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before probing, giving a connection that was just changed
                    // time to settle.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int responseCode = 500;

                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) mURL.openConnection();
                    // Redirects are not followed so the 3xx answer of a portal stays visible in
                    // the response code.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setConnectTimeout(SOCKET_TIMEOUT_MS);
                    urlConnection.setReadTimeout(SOCKET_TIMEOUT_MS);
                    urlConnection.setUseCaches(false);
                    urlConnection.getInputStream();
                    urlConnection.connect();
                    responseCode = urlConnection.getResponseCode();
                } catch (IOException e) {
                    Log.v(TAG, "Walled garden check - probably not a portal: exception " + e);
                    // An I/O failure, such as a timeout, reports no portal, and the early return
                    // skips the code check below.
                    callback.onFinished(false);
                    return;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                Log.v(TAG, "captive portal check response code - " + responseCode);

                // Only 3xx counts as a portal: 302 / 100 is 3, so true, while the expected 204
                // gives 2, so false, as do 200 and other codes.
                callback.onFinished(responseCode / 100 == 3 ? true : false);
            }
        });

        thread.start();
    }
}
