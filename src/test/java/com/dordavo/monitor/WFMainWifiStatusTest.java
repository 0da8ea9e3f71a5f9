package com.dordavo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.activities.home.WFWebViewActivity;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.manager.sqlite.WFPwdOperations;
import com.dordavo.wyfi.models.WFWifiObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WFMainWifiStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Test
    public void joiningANetworkWithAPendingPasswordSavesItAndAPortalRedirectOpensTheLogin() throws Exception {
        // The portal check asks http://<captive_portal_server>/generate_204, on port 80.
        AtomicInteger checks = new AtomicInteger();
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        portal.createContext("/", exchange -> {
            checks.incrementAndGet();
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1/login");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        portal.start();
        try {
            forgetCachedPasswords();
            Settings.Global.putString(app.getContentResolver(), "captive_portal_server", "127.0.0.1");
            WFTestSupport.signIn("+15550710001", "Ann", "Lee");
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
            WFSplashActivity.mIsStartedFromSplash = true;
            WFTestSupport.activateWifiSdk();
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(wifi).setConnectionInfo(wifiInfo("Home", 7));
            shadowOf(wifi).setScanResults(List.of(scanned("Home", "[WPA2-PSK-CCMP]", 1),
                    scanned("Cafe", "[WPA2-PSK-CCMP]", 2), scanned("Free", "[ESS]", 3)));
            WFMainActivity main = Robolectric.buildActivity(WFMainActivity.class).setup().get();

            connectFromTheList(main, "Cafe");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("cafe-pass");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            joined("Cafe");
            connectFromTheList(main, "Free");
            joined("Free");

            WFTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(WFWebViewActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("captive", false));
            assertEquals(1, checks.get()); // only the open network, joined with an empty password
            WFPwdOperations table = new WFPwdOperations(app);
            table.open();
            assertEquals("cafe-pass", table.getPassword("Cafe").getPassword());
            assertEquals("", table.getPassword("Free").getPassword());
            table.close();
            assertNull(WFCacheManager.getInstance(null).getTemporaryData("Cafe"));
        } finally {
            portal.stop(0);
        }
    }

    /** The password cache's maps are static: empty them as a fresh process has them. */
    private static void forgetCachedPasswords() throws ReflectiveOperationException {
        for (String name : new String[] {"sharedCache", "tempCache"}) {
            Field field = WFCacheManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    /** Taps the row's connect action, as the user does for a network from the scan. */
    private static void connectFromTheList(WFMainActivity main, String ssid) {
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.lvNetwork);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ssid.equals(((WFWifiObject) adapter.getItem(i)).deviceName)) {
                View row = adapter.getView(i, null, list.getWrappedList());
                row.findViewById(R.id.txtvShare).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(ssid + " not listed");
    }

    /** The device reports that it joined the network installed for the SSID. */
    private void joined(String ssid) {
        int id = wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals("\"" + ssid + "\"")).findFirst().get().networkId;
        WifiInfo info = wifiInfo(ssid, id);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, net).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WifiInfo wifiInfo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:07:0" + networkId);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        return info;
    }

    private static ScanResult scanned(String ssid, String capabilities, int n) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:07:1" + n;
        result.capabilities = capabilities;
        return result;
    }
}
