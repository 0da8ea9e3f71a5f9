package com.dordavo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.WFTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WFWifiReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final List<Intent> sent = new ArrayList<>();

    @Test
    public void supplicantEventsGiveTheTestStatusAndNetworkEventsTheWifiStatus() {
        listen("MonitoringSupplicantWifiStatus");
        listen("ChangedWiFiStatus");
        WFNetworkManager manager = WFTestSupport.activateWifiSdk();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wifi).setConnectionInfo(wifiInfo("Home", 7));
        manager.synchronizeActiveNetwork();
        manager.verifyNewNetwork(WFNetworkManager.EncMgmt.PSK, "Cafe", "secret");
        WifiInfo cafe = wifiInfo("Cafe", manager.getCheckingNetworkId());

        supplicant(SupplicantState.ASSOCIATING, false);
        supplicant(SupplicantState.FOUR_WAY_HANDSHAKE, false);
        assertEquals(0, sent.size());
        shadowOf(wifi).setConnectionInfo(cafe);
        supplicant(SupplicantState.GROUP_HANDSHAKE, false);
        supplicant(SupplicantState.GROUP_HANDSHAKE, true);
        supplicant(SupplicantState.COMPLETED, false); // the failed attempt reports no success
        shadowOf(wifi).setConnectionInfo(wifiInfo("Home", 7));
        supplicant(SupplicantState.GROUP_HANDSHAKE, false);
        assertEquals(3, sent.size());
        assertEquals(200, sent.get(0).getIntExtra("status", 0));
        assertEquals(201, sent.get(1).getIntExtra("status", 0));
        assertEquals(202, sent.get(2).getIntExtra("status", 0));

        sent.clear();
        app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED, wifiInfo("Guest", -1)));
        app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED, cafe));
        app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
        assertEquals("Cafe", ((WifiInfo) sent.get(0).getParcelableExtra("wireless")).getSSID().replace("\"", ""));
        assertFalse(sent.get(1).hasExtra("wireless"));
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(action));
    }

    private static WifiInfo wifiInfo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        return info;
    }

    private void supplicant(SupplicantState state, boolean authError) {
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
        if (authError) {
            intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent networkState(NetworkInfo.State state, WifiInfo info) {
        NetworkInfo net = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, net).putExtra(WifiManager.EXTRA_WIFI_INFO, info);
    }
}
