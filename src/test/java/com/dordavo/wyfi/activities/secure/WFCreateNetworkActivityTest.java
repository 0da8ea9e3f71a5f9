/*
 * Tests the network-sharing screen with the device's Wi-Fi, connectivity and location set through
 * Robolectric shadows, and reads results back from the API. setUp grants location, activates the
 * Wi-Fi SDK, marks Wi-Fi as the connected active network and clears WFGPSTracker's static
 * instance. Each test then calls connect() with its own BSSID, usually setLocation(), builds the
 * screen, and uses confirm() to tap verify and accept the password question. The screen adds a
 * WifiConfiguration to test the password, reacts to supplicant broadcasts sent by supplicant(),
 * asks for a tag, saves, and starts WFInviteActivity with the network id. connect() sets the bssid
 * field that mine() searches by, so it must come first.
 */
package com.dordavo.wyfi.activities.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.invitation.WFInviteActivity;
import com.dordavo.wyfi.manager.WFGPSTracker;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.models.NetworkObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WFCreateNetworkActivityTest {
    private WifiManager wifi;
    /**
     * Set by connect() and read by wifiInfo() and mine(). Each test uses a distinct value, so
     * networks saved by earlier tests on the same server never match.
     */
    private String bssid;

    @Before
    public void setUp() throws Exception {
        WFTestSupport.server();
        // Clearing the static instance through reflection means the screen gets a tracker built in
        // this test's application.
        Field gps = WFGPSTracker.class.getDeclaredField("instance"); // holds the last test's context
        gps.setAccessible(true);
        gps.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WFTestSupport.activateWifiSdk();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** Connects the device to HomeNet (network id 7) at the given BSSID, as the scan sees it. */
    private void connect(String bssid) {
        this.bssid = bssid;
        // The device reports network id 7 as connected. supplicant() later uses 7 to mean the
        // original network is back.
        shadowOf(wifi).setConnectionInfo(wifiInfo(7));
        ScanResult scan = new ScanResult();
        scan.SSID = "HomeNet";
        scan.BSSID = bssid;
        // A WPA2-PSK scan entry. The first test expects the saved encType 3 for it, while the
        // open-network test changes it to "[ESS]" and expects 0.
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
    }

    @Test
    public void sharesTheConnectedNetworkAfterTheConnectionTestAndTagAndOpensTheInvite() throws Exception {
        String token = WFTestSupport.signIn("+14155550601", "Ann", "Owner").token.token;
        connect("aa:bb:cc:00:06:01");
        // A password cached under the SSID pre-fills the password field.
        WFCacheManager.getInstance(RuntimeEnvironment.getApplication()).putData("HomeNet", "cached-pw");
        setLocation(37.5, 127.0);
        WFCreateNetworkActivity screen = Robolectric.buildActivity(WFCreateNetworkActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.editTextNetwork);
        EditText password = (EditText) screen.findViewById(R.id.editTextPassword);
        assertEquals("HomeNet", name.getText().toString());
        assertEquals("cached-pw", password.getText().toString());

        // With the name empty, verify shows the fill-fields alert and goes no further.
        name.setText("");
        screen.findViewById(R.id.btnVerify).performClick();
        assertEquals(screen.getString(R.string.activity_create_network_code_fill_fields), latestSweet().getContentText());

        name.setText("Ann's place");
        password.setText("secret-6");
        ((EditText) screen.findViewById(R.id.editTextDesc)).setText("upstairs");
        confirm(screen);
        // The screen tested the password by adding a configuration, with SSID and key in the
        // double-quoted form WifiConfiguration uses for text values.
        WifiConfiguration tested = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", tested.SSID);
        assertEquals("\"secret-6\"", tested.preSharedKey);

        // Choosing the Work tag triggers the save; the record below is expected to carry tagType
        // 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTagWork).performClick();
        WFTestSupport.waitFor(screen::isFinishing);
        JsonNode saved = mine(token);
        // The invite is started for result, and its networkId must equal the saved record's id.
        Intent invite = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WFInviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(saved.path("id").asText(), invite.getStringExtra("networkId"));
        assertEquals("Ann's place", saved.path("displayName").asText());
        assertEquals("upstairs", saved.path("desc").asText());
        assertEquals(3, saved.path("encType").asInt());
        assertEquals("public", saved.path("shareType").asText());
        assertEquals(1, saved.path("tagType").asInt());
        // Latitude and longitude come from the last-known GPS fix set by setLocation.
        assertEquals(37.5, saved.path("lat").asDouble(), 1e-9);
        assertEquals(127.0, saved.path("lng").asDouble(), 1e-9);
    }

    @Test
    public void supplicantStatusesFailTheTestOrGoOnOnceTheOriginalNetworkIsBack() {
        WFTestSupport.signIn("+14155550602", "Ann", "Owner");
        connect("aa:bb:cc:00:06:02");
        setLocation(37.5, 127.0);
        WFCreateNetworkActivity screen = Robolectric.buildActivity(WFCreateNetworkActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("secret-6");
        confirm(screen);
        // Tapping the picker's background leaves it without a tag, so the broadcasts below decide
        // what the screen does next.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutBG).performClick();
        // Id of the configuration the screen added for the test, distinct from the original
        // network's 7.
        int tested = wifi.getConfiguredNetworks().get(0).networkId;

        // A handshake reported while the device is still on id 7 makes the screen report that it
        // cannot connect.
        supplicant(7, SupplicantState.GROUP_HANDSHAKE, false);
        assertEquals("Cannot connect to Wi-Fi network", latestSweet().getContentText());

        // A disconnect with ERROR_AUTHENTICATING on the tested network gives the wrong-password
        // alert and removes the tested configuration.
        supplicant(tested, SupplicantState.DISCONNECTED, true);
        assertEquals("Please enter correct Wi-Fi password", latestSweet().getContentText());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        // A handshake on the tested network followed by one back on 7 is the order that lets the
        // screen go on to the tag picker.
        supplicant(tested, SupplicantState.GROUP_HANDSHAKE, false);
        supplicant(7, SupplicantState.GROUP_HANDSHAKE, false);
        // The recovery reported again within the wait still gives one picker.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("MonitoringSupplicantWifiStatus").putExtra("status", 202));
        Dialog before = ShadowDialog.getLatestDialog();
        // Runs seven seconds of main-looper time so the screen's delayed work completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != before && picker.isShowing() && picker.findViewById(R.id.buttonTagHome) != null);
        // Exactly one showing tag picker may belong to this screen. The base-context check leaves
        // out dialogs from other screens that remain in the static shown-dialog list.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.buttonTagHome) != null
                && ((ContextWrapper) d.getContext()).getBaseContext() == screen).count());
    }

    @Test
    public void sharesAConnectedOpenNetworkWithAnEmptyPassword() throws Exception {
        String token = WFTestSupport.signIn("+14155550606", "Ann", "Owner").token.token;
        connect("aa:bb:cc:00:06:06");
        // Reuses connect()'s scan entry, changing only its capabilities to those of an open
        // network.
        ScanResult open = wifi.getScanResults().get(0);
        open.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(open));
        setLocation(37.5, 127.0);
        WFCreateNetworkActivity screen = Robolectric.buildActivity(WFCreateNetworkActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("");
        confirm(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTagHome).performClick();
        WFTestSupport.waitFor(screen::isFinishing);
        assertEquals(0, mine(token).path("encType").asInt());
    }

    @Test
    public void withoutALocationFixNothingIsSentAndA409ReusesTheServersNetwork() throws Exception {
        WFTestSupport.signIn("+14155550603", "Ann", "Owner");
        connect("aa:bb:cc:00:06:03");
        // No setLocation call here, so the screen has no fix.
        WFCreateNetworkActivity screen = Robolectric.buildActivity(WFCreateNetworkActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("secret-6");
        confirm(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTagHome).performClick();
        // Without a fix, tagging shows a platform AlertDialog starting "Location is off" instead
        // of saving.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Location is off"));

        // Another user saves the same SSID and BSSID first. Ann's retry then meets the existing
        // network, and the invite opens with that network's id.
        String other = WFTestSupport.signIn("+14155550604", "Ben", "First").token.token;
        String body = WFTestSupport.post("network", "{\"ssid\":\"HomeNet\",\"bssid\":\"" + bssid
                + "\",\"displayName\":\"Ben's\",\"orgName\":\"WYFI\",\"shareType\":\"public\",\"tagType\":0,\"lat\":1,\"lng\":2}", other);
        String existing = new ObjectMapper().readTree(body).path("id").asText();
        WFTestSupport.signIn("+14155550603", "Ann", "Owner");
        setLocation(37.5, 127.0);
        confirm(screen);
        WFTestSupport.waitFor(screen::isFinishing);
        Intent invite = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(existing, invite.getStringExtra("networkId"));
    }

    @Test
    public void editsTheUsersOwnNetwork() throws Exception {
        String token = WFTestSupport.signIn("+14155550605", "Ann", "Owner").token.token;
        connect("aa:bb:cc:00:06:05");
        WFTestSupport.post("network", "{\"ssid\":\"HomeNet\",\"bssid\":\"" + bssid + "\",\"displayName\":\"Mine\",\"orgName\":\"WYFI\",\"desc\":\"old\","
                + "\"password\":\"old-pw\",\"shareType\":\"public\",\"tagType\":1,\"lat\":1,\"lng\":2}", token);
        NetworkObject network = new ObjectMapper().treeToValue(mine(token), NetworkObject.class);
        // Passing a NetworkObject under "network" puts the screen in edit mode. Both the title and
        // the button then show the update string.
        WFCreateNetworkActivity screen = Robolectric.buildActivity(WFCreateNetworkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WFCreateNetworkActivity.class).putExtra("network", network)).setup().get();
        String update = screen.getString(R.string.activity_create_network_btn_update);
        assertEquals(update, ((TextView) screen.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals(update, ((TextView) screen.findViewById(R.id.btnVerify)).getText().toString());

        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("new-pw");
        ((EditText) screen.findViewById(R.id.editTextDesc)).setText("new desc");
        // Toggles the share type, which the saved record below expects as "private".
        screen.findViewById(R.id.switchShareType).performClick();
        confirm(screen);
        WFTestSupport.waitFor(screen::isFinishing);
        // An edit ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonNode saved = mine(token);
        assertEquals("new desc", saved.path("desc").asText());
        assertEquals("private", saved.path("shareType").asText());
        // The raw endpoint returns the stored password under network.Password, which the list from
        // mine() is not checked for.
        assertEquals("new-pw", get("network/" + network.networkId + "/raw", token).path("network").path("Password").asText());
    }

    private void supplicant(int connectedId, SupplicantState state, boolean authError) {
        // The screen's reaction depends on which id the device reports at broadcast time, as the
        // three cases in the supplicant test show.
        shadowOf(wifi).setConnectionInfo(wifiInfo(connectedId));
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // The cast selects the Parcelable overload of putExtra for the SupplicantState.
        intent.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
        if (authError) {
            intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        }
        // A global broadcast; idle() then runs the screen's receiver on the main looper before the
        // caller checks dialogs.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiInfo wifiInfo(int networkId) {
        return new WifiInfo.Builder().setSsid("HomeNet".getBytes(StandardCharsets.UTF_8))
                .setBssid(bssid).setNetworkId(networkId).build();
    }

    private static void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Taps the screen's button and the confirm of the password question it asks. */
    private static void confirm(Activity screen) {
        WFTestSupport.waitFor(() -> true);
        screen.findViewById(R.id.btnVerify).performClick();
        // The verify tap raises a SweetAlert password question; pressing its confirm button
        // continues.
        latestSweet().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        WFTestSupport.waitFor(() -> true);
    }

    private static SweetAlertDialog latestSweet() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The caller's network at this test's BSSID on the server, or null. */
    private JsonNode mine(String token) throws Exception {
        // Looks through the user's networks for this test's bssid and returns null when none
        // matches. A later path() call on that null then throws a NullPointerException.
        for (JsonNode n : get("network/mine", token).path("results")) {
            if (bssid.equals(n.path("bssid").asText())) {
                return n;
            }
        }
        return null;
    }

    private static JsonNode get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wyfi.api.url") + "/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        // Error responses are parsed too, from getErrorStream, so callers get the server's JSON
        // body rather than an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
