/*
 * Exercises WFPruneService, which walks the networks the signed-in user shared on the backend,
 * connects to the ones it can test, and clears the backend's isValid flag for networks that fail.
 * Each test shares networks through the backend's HTTP API and adds them to the shadowed scan. It
 * then starts the service by hand, drives it with supplicant-state broadcasts and main-looper
 * time, and reads isValid back over HTTP. At the end of a pass the device is expected back on the
 * Home network id. BSSIDs carry a random per-instance prefix and each setup signs in a new random
 * user, since the backend keeps its data for the whole run.
 */
package com.dordavo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WFPruneServiceTest {
    /**
     * Network id reported as connected in setUp; after a pass the last enabled network must be
     * this id again.
     */
    private static final int HOME_ID = 7;

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    /**
     * One scan list per test instance: every scanned() call adds to it and sets the whole list on
     * the shadow again.
     */
    private final List<ScanResult> scan = new ArrayList<>();
    private final String run = UUID.randomUUID().toString().substring(0, 8); // the server lives for the whole run
    /**
     * Bearer token of this test's user, used both to share networks and to read them back.
     */
    private String token;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance"); // none left by earlier tests
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Math.random()*900+100 lies in [100, 1000) and the cast truncates it, so the suffix is a
        // three-digit number from 100 to 999. For example, 0.5 gives 550.
        token = WFTestSupport.signIn("+15550700" + (int) (Math.random() * 900 + 100), "Ann", "Lee").token.token;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WFSplashActivity.mIsStartedFromSplash = true;
        WFTestSupport.activateWifiSdk();
        // The active network is connected Wi-Fi for every test, so the service does not find the
        // device offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The device reports the SSID Home with id 7 until a test says otherwise.
        connectedTo(HOME_ID);
    }

    @Test
    public void screenOffStartsAPassReportingMismatchedAndFailingNetworks() throws Exception {
        // Home is only in the scan here and is not shared, so the pass has nothing to report for
        // it.
        scanned("Home", "[WPA2-PSK-CCMP]");
        String lobby = shared("Lobby", 1, "[WPA2-PSK-CCMP]", "secret");
        String cafe = shared("Cafe", 3, "[WPA2-PSK-CCMP]", "wrong");
        // The started-service queue is cleared after the main screen is set up, so the next
        // started service is the one caused by the screen-off broadcast.
        ActivityController<WFMainActivity> main = Robolectric.buildActivity(WFMainActivity.class).setup();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent prune = shadowOf(app).getNextStartedService();
        assertEquals(WFPruneService.class.getName(), prune.getComponent().getClassName());
        main.pause().stop().destroy();

        // Starts the pass. Its work runs off the test thread, so the next step waits for it.
        Robolectric.buildService(WFPruneService.class, prune).create().startCommand(0, 1);
        // Waits until the pass has installed a configuration for Cafe, so the supplicant
        // broadcasts below reach a running test connection.
        WifiConfiguration test = underTest("\"Cafe\"");
        supplicant(SupplicantState.DISCONNECTED, true);   // wrong password: 201
        supplicant(SupplicantState.GROUP_HANDSHAKE, false); // back on Home: 202
        // Advances the main looper's clock by seven seconds, so work the service posted with a
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The backend is updated over HTTP, so this polls until both Cafe and Lobby read as not
        // valid.
        WFTestSupport.waitFor(() -> !valid(cafe) && !valid(lobby));
        // The configuration installed for the test is removed, and Home is enabled again.
        assertFalse(wifi.getConfiguredNetworks().stream().anyMatch(c -> c.networkId == test.networkId));
        assertEquals(HOME_ID, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void aPassingNetworkStaysAndThePassMovesOnSkippingTheConnectedMatchingAndUnknown() throws Exception {
        // Home is shared, and it is also the connected network, which the pass skips.
        String home = shared("Home", 1, "[WPA2-PSK-CCMP]", "secret");
        String office = shared("Office", 3, "[WPA2-PSK-CCMP]", "right");
        String shop = shared("Shop", 2, "[WPA-EAP-TKIP]", "secret");
        // Unknown is in the scan but not shared, so the pass has no record to check for it.
        scanned("Unknown", "[WEP]");
        String hall = shared("Hall", 0, "[WEP]", "");  // checked after Office (table order)
        // Synchronizing the active network is what lets the pass test networks. The third test
        // leaves it out to make networks untestable.
        WFNetworkManager.getInstance(app).synchronizeActiveNetwork();

        // Started with a direct intent rather than through a screen-off broadcast.
        ServiceController<WFPruneService> service = Robolectric.buildService(WFPruneService.class, new Intent(app, WFPruneService.class)).create().startCommand(0, 1);
        WifiConfiguration test = underTest("\"Office\"");
        service.startCommand(0, 2); // the screen goes off again: no second pass, no second test connection
        // Idling the service's own looper makes it process the second start command before the
        // checks below.
        shadowOf(WFTestSupport.serviceLooper(service.get())).idle();
        // Twenty rounds of 25 ms with main-looper idles give about half a second in which a second
        // pass could install another Office configuration.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still exactly one Office configuration, so the second start did not begin a second test.
        assertEquals(1, wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals("\"Office\"")).count());
        // Hall is checked after Office, so it is untouched while Office's test is still open.
        assertTrue(valid(hall));
        // Reporting the test configuration's id makes the handshake below read as joining the
        // network under test.
        connectedTo(test.networkId);
        supplicant(SupplicantState.GROUP_HANDSHAKE, false); // joined the network under test: 200
        // Switching back to HOME_ID makes the next handshake read as the return to Home.
        connectedTo(HOME_ID);
        supplicant(SupplicantState.GROUP_HANDSHAKE, false); // back on Home: 202
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Once Office has passed, the pass reaches Hall and clears its flag.
        WFTestSupport.waitFor(() -> !valid(hall));
        // Office passed its test; Home (connected) and Shop kept their flags as well.
        assertTrue(valid(office) && valid(home) && valid(shop));

        // The looper is taken before destroy, since the thread is checked after the service is
        // gone. Destroying must end that thread within two seconds.
        Looper looper = WFTestSupport.serviceLooper(service.get());
        service.destroy();
        looper.getThread().join(2000);
        assertFalse(looper.getThread().isAlive());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void networksThatCannotBeTestedDoNotStopThePass() throws Exception {
        // No active network is synchronized, so Bar and Office can't be tested; Gone is deleted
        // between its lookup and its download. Hall comes last in the table.
        String gone = shared("Gone", 3, "[WPA2-PSK-CCMP]", "a");
        shared("Bar", 3, "[WPA2-PSK-CCMP]", "b");
        shared("Office", 3, "[WPA2-PSK-CCMP]", "c");
        String hall = shared("Hall", 0, "[WEP]", "");
        // The backend id of Gone is needed to delete it by id while the pass is between lookup and
        // download.
        String goneId = request("GET", "network/bssid/" + gone).path("network").path("_id").asText();

        Robolectric.buildService(WFPruneService.class, new Intent(app, WFPruneService.class)).create().startCommand(0, 1);
        // The loop ends as soon as a message is queued on the main looper. The delete below then
        // happens before anything runs that message.
        while (shadowOf(Looper.getMainLooper()).isIdle()) { // the answer to Gone's lookup waits on the main looper
            Thread.sleep(10);
        }
        request("DELETE", "network/" + goneId);
        // Hall is last in the table, so its flag clearing shows that the pass went past Gone, Bar
        // and Office.
        WFTestSupport.waitFor(() -> !valid(hall));
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions"); // one registration for the two attempts
        actions.setAccessible(true);
        // LocalBroadcastManager keeps its registrations per action in a private map. The
        // MonitoringSupplicantWifiStatus action must have a single entry after the two attempts.
        assertEquals(1, ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(app))).get("MonitoringSupplicantWifiStatus").size());
    }

    @Test
    public void aNetworkThatGivesNoStatusIsGivenUpAndThePassMovesOn() {
        String hall = shared("Hall", 0, "[WEP]", "");
        shared("Office", 3, "[WPA2-PSK-CCMP]", "right");
        WFNetworkManager.getInstance(app).synchronizeActiveNetwork();

        Robolectric.buildService(WFPruneService.class, new Intent(app, WFPruneService.class)).create().startCommand(0, 1);
        // Office is the network the pass connects to; no supplicant broadcast is ever sent for it.
        WifiConfiguration test = underTest("\"Office\"");
        // Eleven seconds with no status: the pass gives up on Office and removes its configuration
        // before it touches Hall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(wifi.getConfiguredNetworks().stream().anyMatch(c -> c.networkId == test.networkId));
        assertTrue(valid(hall));
        // A further seven seconds lets the pass move on to Hall, which it then reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        WFTestSupport.waitFor(() -> !valid(hall));
    }

    /**
     * Polls until a configuration with the quoted SSID exists, then returns the first one. Callers
     * pass the SSID with its quotes.
     */
    private WifiConfiguration underTest(String ssid) {
        WFTestSupport.waitFor(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals(ssid)));
        return wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals(ssid)).findFirst().get();
    }

    /**
     * The SSID is Home for every id, so whether the device looks back on Home or on the network
     * under test depends only on the id given.
     */
    private void connectedTo(int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The state is cast to Parcelable to pick that putExtra overload. The authentication error
     * extra is added only when asked for.
     */
    private void supplicant(SupplicantState state, boolean authError) {
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
        if (authError) {
            intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScanResult scanned(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The random run prefix keeps BSSIDs unique on a backend shared by every test in the run.
        result.BSSID = run + ":" + ssid;
        result.capabilities = capabilities;
        scan.add(result);
        // The whole list is set each time, so earlier entries stay in the scan.
        shadowOf(wifi).setScanResults(scan);
        return result;
    }

    /** A network the user shared on the server with the given type, seen in the scan; its BSSID. */
    private String shared(String ssid, int encType, String capabilities, String password) {
        String bssid = scanned(ssid, capabilities).BSSID;
        // The JSON is built by concatenation with no escaping, so the SSIDs and passwords passed
        // in contain no quotes or backslashes.
        WFTestSupport.post("network", "{\"ssid\":\"" + ssid + "\",\"bssid\":\"" + bssid + "\",\"encType\":" + encType
                + ",\"password\":\"" + password + "\",\"shareType\":\"private\"}", token);
        return bssid;
    }

    private boolean valid(String bssid) {
        // A missing field reads as false through Jackson's path(), so an unknown or deleted BSSID
        // counts as not valid.
        return request("GET", "network/bssid/" + bssid).path("network").path("isValid").asBoolean();
    }

    private JsonNode request(String method, String path) {
        try {
            // The backend's base URL comes from the wyfi.api.url system property.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wyfi.api.url") + "/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + token);
            // getInputStream throws for error statuses such as 404, and the catch turns that into
            // a test failure.
            return new ObjectMapper().readTree(c.getInputStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
