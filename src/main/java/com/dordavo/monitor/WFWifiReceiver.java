/*
 * Listens for system Wi-Fi broadcasts, logs each reported state, and relays selected outcomes to
 * in-process listeners as local broadcasts. Supplicant events drive a small progress counter: a
 * group handshake with no authentication error leads to a "MonitoringSupplicantWifiStatus" message
 * with status 200 or 202, and an authentication error leads to status 201. Network state changes
 * to connected or disconnected are forwarded as "ChangedWiFiStatus". The counter is shared across
 * calls on one instance and is reset by restartCheckingStatus, by an error, or by a reported
 * success.
 */
package com.dordavo.monitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordavo.sdk.WFNetworkManager;

public class WFWifiReceiver extends BroadcastReceiver
{

    private final static String TAG = "WFWifiReceiver";
    /**
     * Handshake progress: 0 means none seen, 1 means four-way handshake seen, 2 means group
     * handshake seen. It is held on this instance, so its value lasts only as long as this
     * receiver object.
     */
    private int passedSupplicantStatus = 0;

    /**
     * Clears handshake progress so that success is reported only after a new group handshake.
     */
    public void restartCheckingStatus() {
        passedSupplicantStatus = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo net_info;
        SupplicantState supl_state;

        String action = intent.getAction();

        if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
            Log.v(TAG, ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<" );

            supl_state = intent.getParcelableExtra(
                    WifiManager.EXTRA_NEW_STATE);

            // Only the two handshake cases change state. Every other case just logs.
            switch (supl_state) {
                case COMPLETED:
                    Log.v(TAG, "Connected");
                    break;
                case DISCONNECTED:
                    Log.v(TAG, "Disconnected");
                    break;
                case UNINITIALIZED:
                    // 초기화 안된 상태 (무선 랜카드의 Power Off)
                    Log.v(TAG, "UNINITIALIZED");
                    break;
                case DORMANT:
                    Log.v(TAG, "DORMANT");
                    break;
                case INTERFACE_DISABLED:
                    Log.v(TAG, "INTERFACE_DISABLED");
                    break;
                case ASSOCIATED:
                    Log.v(TAG, "ASSOCIATED");
                    break;
                case ASSOCIATING:
                    Log.v(TAG, "ASSOCIATING");
                    break;
                case AUTHENTICATING:
                    Log.v(TAG, "Authenticating...");
                    break;
                case SCANNING:
                    Log.v(TAG, "SCANNING");
                    break;
                case INACTIVE:
                    Log.v(TAG, "INACTIVE");
                    break;
                case INVALID:
                    Log.v(TAG, "INVALID");
                    break;
                case FOUR_WAY_HANDSHAKE:
                    Log.v(TAG, "FOUR_WAY_HANDSHAKE");
                    passedSupplicantStatus = 1;
                    break;
                case GROUP_HANDSHAKE:
                    Log.v(TAG, "GROUP_HANDSHAKE");
                    // The check below runs in this same call, so this event itself reaches the
                    // success branch when it carries no authentication error.
                    passedSupplicantStatus = 2;
                    break;
                default:
                    Log.v(TAG, "Unknown");
                    break;
            }

            // A missing error extra gives -1, so it is never mistaken for an authentication
            // failure. On failure, status 201 is sent and progress returns to 0.
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                Log.v(TAG, "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                sendSupplicantBroadcastMessage(context, intent, 201);
                passedSupplicantStatus = 0;
            } else {
                // A value of 1 (four-way handshake only) sends nothing. A later group handshake is
                // needed first.
                if(passedSupplicantStatus >= 2){
                    WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
                    WifiInfo wireless = wifiManager.getConnectionInfo();
                    // If no connection info is returned, progress stays at 2, so the next
                    // supplicant event tries again.
                    if (wireless != null) {
                        passedSupplicantStatus = 0;
                        Log.v(TAG, "success - " + String.valueOf(wireless.getNetworkId()));
                        // A match with the manager's checking network id is logged as a test
                        // success (200). Any other id is logged as a recovery success (202). For
                        // example, with a checking id of 5, a connected id of 5 gives 200 and an
                        // id of 7 gives 202.
                        if (wireless.getNetworkId() == WFNetworkManager.getInstance(null).getCheckingNetworkId()) {
                            Log.v(TAG, "send test success");
                            sendSupplicantBroadcastMessage(context, intent, 200);
                        } else {
                            Log.v(TAG, "send recovery success");
                            sendSupplicantBroadcastMessage(context, intent, 202);
                        }
                    }
                }

            }
        }
        else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            Log.v(TAG, ">>>>WIFI_STATE_CHANGED_ACTION<<<<<<" );

            // A missing extra defaults to WIFI_STATE_UNKNOWN, which no case handles, so nothing is
            // logged.
            int wifi_state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);

            switch (wifi_state) {
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.v(TAG, "WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.v(TAG, "WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.v(TAG, "WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.v(TAG, "WIFI_STATE_DISABLED");
                    break;
            }
        }
        else if(action.equals("android.net.wifi.STATE_CHANGE")){
            Log.v(TAG, ">>>>NETWORK_STATE_CHANGED_ACTION<<<<<<" );

            net_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Only CONNECTED and DISCONNECTED are forwarded. The other states are only logged.
            switch (net_info.getState()) {
                case CONNECTING:
                    // 연결 중
                    Log.v(TAG, "DetailedState.CONNECTING");
                    break;
                case CONNECTED:
                    // 연결 완료 AP인증 후 IP 할당 후 연결 완료
                    Log.v(TAG, "DetailedState.CONNECTED");

                    WifiInfo wifi_info = intent.getParcelableExtra(
                            WifiManager.EXTRA_WIFI_INFO);

                    // Forwarding needs a valid network id and a completed supplicant state.
                    // Otherwise CONNECTED is only logged, or nothing happens.
                    if(wifi_info != null && wifi_info.getNetworkId() != WFNetworkManager.INVALID_NETWORK_ID){
                        Log.v(TAG, "network id - " + wifi_info.getNetworkId());
                        Log.v(TAG, "ssid - " + wifi_info.getSSID());
                        Log.v(TAG, "bssid - " + wifi_info.getBSSID());
                        if(wifi_info.getSupplicantState() == SupplicantState.COMPLETED)
                            sendWiFiStatusMessage(context, intent, wifi_info);
                    }
                    break;
                case SUSPENDED:
                    // 연결 일시 중단
                    Log.v(TAG, "DetailedState.SUSPENDED");
                    break;
                case DISCONNECTING:
                    // 연결 해제 중
                    Log.v(TAG, "DetailedState.DISCONNECTING");
                    break;
                case DISCONNECTED:
                    // 연결 해제 완료
                    Log.v(TAG, "DetailedState.DISCONNECTED");
                    // A disconnect is forwarded without a "wireless" extra, so listeners can tell
                    // the two cases apart by whether that extra is present.
                    sendWiFiStatusMessage(context, intent, null);
                    break;
                case UNKNOWN:
                    Log.v(TAG, "DetailedState.UNKNOWN");
                    break;
            }
        }
        else if(action.equals("android.net.wifi.SCAN_RESULTS")){
            Log.v(TAG,">>>>SCAN_RESULTS_AVAILABLE_ACTION<<<<<<" );
            String status = null;
            // The "resultsUpdated" extra is read only on Android M and later. On older versions
            // the log shows "null".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                status = intent.getStringExtra("resultsUpdated");
            Log.v(TAG, "SCAN_RESULT " + status);
        }
    }

    private void sendSupplicantBroadcastMessage(Context context, Intent intent, int status)
    {
        // Copying the incoming intent keeps its system extras, such as the new state and the
        // supplicant error, beside "status". The new action is what local listeners filter on.
        Intent intentToBeSent = new Intent(intent);
        intentToBeSent.setAction("MonitoringSupplicantWifiStatus");
        intentToBeSent.putExtra("status", status);
        // Broadcast the Intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToBeSent);
    }

    private void sendWiFiStatusMessage(Context context, Intent intent, WifiInfo wifiInfo)
    {
        // Same copying as the supplicant message. "wireless" is added only for a connection,
        // carrying the WifiInfo from the system broadcast.
        Intent intentToBeSent = new Intent(intent);
        intentToBeSent.setAction("ChangedWiFiStatus");
        if(wifiInfo != null)
            intentToBeSent.putExtra("wireless", wifiInfo);
        // Broadcast the Intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToBeSent);
    }

    /**
     * Disables this receiver class through the package manager, so the system stops delivering
     * broadcasts to it until the setting is changed again. DONT_KILL_APP keeps the running app
     * alive while the setting changes.
     */
    public void stopBroadcastMessage(Context context)
    {
            // 지정된 리시버 중단
            PackageManager pm = context.getPackageManager();
            ComponentName compName = new ComponentName(context, WFWifiReceiver.class);
            pm.setComponentEnabledSetting(compName, pm.COMPONENT_ENABLED_STATE_DISABLED, pm.DONT_KILL_APP);
    }

}
