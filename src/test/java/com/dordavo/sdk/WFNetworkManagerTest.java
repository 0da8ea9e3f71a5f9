/*
 * Checks WFNetworkManager's static helpers that turn scan capability strings into EncMgmt types,
 * and its reading of the joined network. It also checks how the manager installs configurations,
 * and what every call answers when the SDK was never activated. Each test starts from the device
 * state made in setUp: connected Wi-Fi named Home, and a scan holding Home with WPA2-PSK and Cafe
 * with WEP. Activation goes through WFTestSupport.activateWifiSdk. The licence test instead clears
 * the singleton by reflection to get an instance that was never activated.
 */
package com.dordavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.dordavo.sdk.WFNetworkManager.EncMgmt;
import com.dordavo.wyfi.WFTestSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WFNetworkManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Before
    public void setUp() {
        // Active network is connected Wi-Fi, so synchronizeActiveNetwork finds a joined network to
        // read.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        // Home's WPA2-PSK capabilities are what getCurrentSecurityType reports below. Cafe in the
        // scan is what makes the install test join it at once.
        shadowOf(wifi).setScanResults(List.of(scanned("Home", "[WPA2-PSK-CCMP][ESS]"), scanned("Cafe", "[WEP][ESS]")));
    }

    @Test
    public void securityTypeComesFromTheCapabilitiesAndQuotesAreStripped() {
        // The lowercase input still maps to PSK, so matching ignores case.
        assertEquals(EncMgmt.PSK, WFNetworkManager.convertStringToIndexForSecurityType("[wpa2-psk-ccmp]"));
        assertEquals(EncMgmt.WPA, WFNetworkManager.convertStringToIndexForSecurityType("[WPA-EAP-TKIP]"));
        assertEquals(EncMgmt.WEP, WFNetworkManager.getSecurityModeByIndex(scanned("Cafe", "[WEP][ESS]")));
        // With no security token, only [ESS], the result is NONE.
        assertEquals(EncMgmt.NONE, WFNetworkManager.convertStringToIndexForSecurityType("[ESS]"));

        WFNetworkManager manager = WFTestSupport.activateWifiSdk();
        manager.synchronizeActiveNetwork();
        assertEquals("Home", manager.getSsidByRemovedQuote());
        assertEquals(EncMgmt.PSK, manager.getCurrentSecurityType()); // from the scan of the joined SSID
        // Only the outer pair of quotes is removed; an inner quote is kept.
        assertEquals("a\"b", WFNetworkUtils.removedQuoteString("\"a\"b\""));
    }

    @Test
    public void installingReplacesTheConfigOfTheSameSsidAndJoinsItWhenInRange() {
        WFNetworkManager manager = WFTestSupport.activateWifiSdk();
        // An older WEP configuration for Cafe exists before the install, added straight through
        // the WifiManager.
        wifi.addNetwork(WFConfigurationHelper.createWepConfig("Cafe", "oldkey"));

        int installed = manager.installConferenceWiFi(EncMgmt.PSK, "\"Cafe\"", "new-pass");
        List<WifiConfiguration> cafes = configs("\"Cafe\"");
        // A single Cafe configuration remains, so the install replaced the WEP one rather than
        // adding a second.
        assertEquals(1, cafes.size());
        // The PSK is stored wrapped in double quotes.
        assertEquals("\"new-pass\"", cafes.get(0).preSharedKey);
        // Cafe is in the scan, so the returned id is also the last network enabled.
        assertEquals(installed, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // Far is unquoted, not in the scan, and has no password. It is only saved, and the toast
        // comes from the main looper.
        manager.installConferenceWiFi(EncMgmt.NONE, "Far", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, configs("\"Far\"").size());
        assertEquals(installed, (int) shadowOf(wifi).getLastEnabledNetwork().first); // out of range: only saved
        assertEquals("Installed New Network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheLicenceEveryCallAnswersItsEmptyValue() throws Exception {
        // Clearing the singleton makes getInstance build a manager that activateWifiSdk never
        // touched.
        Field instance = WFNetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WFNetworkManager manager = WFNetworkManager.getInstance(app);
        manager.synchronizeActiveNetwork();

        assertNull(manager.getSsid());
        assertNull(manager.getBssid());
        assertNull(manager.getNearbyWireless());
        // The security type is 0 and no configuration is saved: every call gives its empty answer.
        assertEquals(0, manager.getCurrentSecurityType());
        assertFalse(manager.isConnectable("Cafe"));
        assertFalse(manager.verifyNewNetwork(EncMgmt.WEP, "Cafe", "key"));
        assertEquals(WFNetworkManager.INVALID_NETWORK_ID, manager.installConferenceWiFi(EncMgmt.WEP, "Cafe", "key"));
        assertEquals(0, wifi.getConfiguredNetworks().size());

        List<Boolean> answers = new ArrayList<>();
        // The answers are collected so the test can check how many arrive, not only their value.
        manager.isCaptivePortalNetwork(answers::add);
        Thread.sleep(2500); // the check would ask the portal server after a second
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer, false, after both waiting and idling the main looper.
        assertEquals(List.of(false), answers);
    }

    @Test
    public void aPortalCheckThatCannotConnectAnswersOnce() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "captive_portal_server", "127.0.0.1"); // nothing listens on port 80
        // The list is safe to add to from another thread, since the answer may not come on the
        // test's thread.
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        WFTestSupport.activateWifiSdk().isCaptivePortalNetwork(answers::add);
        Thread.sleep(2500);
        // A single false: the failed connection does not also produce a second answer.
        assertEquals(List.of(false), answers);
    }

    /**
     * Matches the exact quoted SSID, so the count covers only configurations stored with quotes.
     */
    private List<WifiConfiguration> configs(String ssid) {
        return wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals(ssid)).collect(Collectors.toList());
    }

    private static ScanResult scanned(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last group is the SSID's length, so Home and Cafe, both four letters, end in 4.
        result.BSSID = "02:00:00:00:06:" + ssid.length();
        result.capabilities = capabilities;
        return result;
    }
}
