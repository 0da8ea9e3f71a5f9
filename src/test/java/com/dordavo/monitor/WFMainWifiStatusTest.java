/*
 * Drives the main screen through joining two scanned networks, one secured with a password typed
 * into a dialog and one open. A local HTTP server stands in for the captive-portal check and
 * answers with a redirect, so the screen should open the login web screen with the captive extra
 * set. The password table should then hold both passwords. Static caches and the local broadcast
 * singleton are cleared first, so the screen starts as in a new process. Each tap is followed by a
 * joined broadcast for the network that tap installed, so the calls must alternate.
 */
package com.dordavo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.home.WFWebViewActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.manager.sqlite.WFPwdOperations;
import com.dordavo.wyfi.models.WFWifiObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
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
    /**
     * Shadowed WifiManager: the screen reads scan results from it and installs configurations into
     * it, and joined() looks the installed network ids up here.
     */
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Test
    public void joiningANetworkWithAPendingPasswordSavesItAndAPortalRedirectOpensTheLogin() throws Exception {
        // Counts every request that reaches the portal server; the final assertion expects exactly
        // one.
        AtomicInteger checks = new AtomicInteger();
        // The check asks http://<captive_portal_server>/generate_204: port 80, no port can be named.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // Every path gets a 302 with a Location header. After this redirect the test expects the
        // screen to open the web screen with captive set to true.
        portal.createContext("/", exchange -> {
            checks.incrementAndGet();
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1/login");
            // A length of -1 tells HttpServer there is no response body, so only the status and
            // headers go out.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        portal.start();
        try {
            // Points the portal check at the loopback address, where the server above listens on
            // port 80.
            Settings.Global.putString(app.getContentResolver(), "captive_portal_server", "127.0.0.1");
            for (String name : new String[] {"sharedCache", "tempCache"}) { // static: empty as in a new process
                Field cache = WFCacheManager.class.getDeclaredField(name);
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            }
            // Earlier screens of the run never unregister their local receiver: a fresh process has none.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // Signs in a user, so the main screen opens with a session instead of sending the user
            // back to sign-in.
            WFTestSupport.signIn("+15550710001", "Ann", "Lee");
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // Sets the static splash flag, as a launch through the splash screen would.
            WFSplashActivity.mIsStartedFromSplash = true;
            // Activates the Wi-Fi SDK. Without it, WFNetworkManager answers empty values, as
            // WFNetworkManagerTest shows.
            WFTestSupport.activateWifiSdk();
            List<ScanResult> scan = new ArrayList<>();
            // Cafe has WPA2-PSK capabilities, so tapping it asks for a password. Free has only
            // [ESS], so it is joined with no dialog.
            for (String[] seen : new String[][] {{"Cafe", "[WPA2-PSK-CCMP]"}, {"Free", "[ESS]"}}) {
                ScanResult result = new ScanResult();
                result.SSID = seen[0];
                // The last group is the list index at that moment, giving 0 for Cafe and 1 for
                // Free, so the two BSSIDs differ.
                result.BSSID = "02:00:00:00:07:" + scan.size();
                result.capabilities = seen[1];
                scan.add(result);
            }
            shadowOf(wifi).setScanResults(scan);
            // setup() runs create, start and resume, so the list is filled from the shadowed scan
            // before any tap.
            WFMainActivity main = Robolectric.buildActivity(WFMainActivity.class).setup().get();
            shadowOf(main).clearNextStartedActivities(); // the other permission requests

            connectFromTheList(main, "Cafe");
            // The password dialog opened by the Cafe tap is the latest dialog; its custom view is
            // the password field.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("cafe-pass");
            // Confirming installs Cafe with the typed password. The idle runs whatever the click
            // posted to the main looper.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reports Cafe as joined, which lets the screen store its pending password.
            joined("Cafe");
            // Free is open, so no dialog appears; its stored password is the empty string checked
            // below.
            connectFromTheList(main, "Free");
            joined("Free");

            // The portal check answers asynchronously, so this polls until the screen has started
            // another activity.
            WFTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(WFWebViewActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("captive", false));
            assertEquals(1, checks.get()); // only for the network joined with an empty password
            // Reads the password table directly to see what the screen stored for each SSID, then
            // closes it.
            WFPwdOperations table = new WFPwdOperations(app);
            table.open();
            assertEquals("cafe-pass", table.getPassword("Cafe").getPassword());
            assertEquals("", table.getPassword("Free").getPassword());
            table.close();
        } finally {
            portal.stop(0);
        }
    }

    /** Taps the row's connect action, as the user does for a network from the scan. */
    private static void connectFromTheList(WFMainActivity main, String ssid) {
        // Rows come from the sticky-header list's adapter, whose items are WFWifiObject entries
        // keyed by deviceName.
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.lvNetwork);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ssid.equals(((WFWifiObject) adapter.getItem(i)).deviceName)) {
                // Builds a fresh row view for the matching position and clicks its txtvShare view.
                // Every row whose name matches is clicked, not only the first.
                adapter.getView(i, null, list.getWrappedList()).findViewById(R.id.txtvShare).performClick();
            }
        }
        // Runs the work the click posted, such as showing the password dialog or installing the
        // network.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device tells that it joined the network installed for the SSID. */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Configured networks keep their SSID in double quotes. The get() throws if no
        // configuration was installed for the SSID, which fails the test.
        shadowOf(info).setNetworkId(wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals("\"" + ssid + "\"")).findFirst().get().networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // A connected Wi-Fi NetworkInfo travels with the WifiInfo in the same
        // NETWORK_STATE_CHANGED broadcast.
        NetworkInfo net = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, net).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        // Delivers the broadcast to registered receivers, which Robolectric dispatches on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
