/*
 * Robolectric tests of the home screen against the shared test server. Each test builds a
 * simulated phone with device(), seeds users and networks through the server's HTTP API, and opens
 * the main screen as the splash would. It then advances the main looper and reads back list rows,
 * map pins, layout heights, started activities and installed Wi-Fi configurations. Networks made
 * through network() are recorded and deleted after each test. The order device(), then world(),
 * then startMain(), then loaded() is what every list or map check relies on. The static helpers
 * are public so the other screen tests reuse the same phone and data.
 */
package com.dordavo.wyfi.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.invitation.WFInvitationInfoActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.fragements.WFMapsFragment;
import com.dordavo.wyfi.manager.WFGPSTracker;
import com.dordavo.wyfi.utils.WFUtils;
import com.dordavo.wyfi.views.adapters.WFNetworkAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WFMainActivityTest {
    /**
     * The device's fix and the base for every seeded network; network() always posts LNG, so
     * seeded networks differ only in latitude (0.01° is about 1.11 km, the "0.69 mi" of City
     * Library).
     */
    public static final double LAT = 40.7128, LNG = -74.0060;
    /**
     * Ann is the user the app signs in as in most tests; Bob owns the networks shared with her.
     */
    public static final String ANN = "+15557770001", BOB = "+15557770002";
    /** Rows and pins of these tests; others' public networks on the shared server are left out. */
    static final List<String> OURS = Arrays.asList("City Library", "Home-77", "Corner Cafe", "Ann Office",
            "Office-77", "Street-77", "Guest-77", "Park Hotspot", "Dordavo Depot");
    /**
     * Pairs of owner token and network id appended by network(); cleanUp() deletes each one with
     * its owner's token, since a network is deleted on behalf of its owner.
     */
    private static final List<String[]> CREATED = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts signed out, on a fresh Wi-Fi SDK manager and
        // with the same scan results.
        device();
    }

    @After
    public void tearDown() {
        // Runs after failures too, so one test's networks never show up in the next test's rows or
        // pins.
        cleanUp();
    }

    /** The phone: the server, location and Wi-Fi granted, a fix at LAT/LNG, on "Home-77", five APs. */
    public static void device() {
        // Also clears the app's stored user; a test must call signIn() or world() before a screen
        // that needs a session.
        WFTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        locate(fix);
        // Replaces the SDK singleton so licence state and cached data from an earlier test are not
        // carried over.
        WFTestSupport.activateWifiSdk();
        // Reports an active Wi-Fi connection, so the screen treats the phone as online over Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home-77");
        // Same BSSID as the first scan result, so Home-77 is both connected and scanned and is
        // listed under "Current network".
        shadowOf(info).setBSSID("0a:00:00:00:00:01");
        shadowOf(wifi()).setConnectionInfo(info);
        // One fixed signal level for every access point.
        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        // Cafe-77 and Office-77 share BSSIDs with networks that world() seeds, so the list shows
        // them as "Corner Cafe" and "Ann Office". Street-77 is open ("[ESS]") and is expected as
        // "Insecure"; Guest-77 is WPA2 and is expected as "Secure".
        shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                ShadowScanResult.newInstance("Home-77", "0a:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("Cafe-77", "0a:00:00:00:00:02", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Office-77", "0a:00:00:00:00:03", "[WPA2-PSK-CCMP]", -60, 2412),
                ShadowScanResult.newInstance("Street-77", "0a:00:00:00:00:04", "[ESS]", -70, 2412),
                ShadowScanResult.newInstance("Guest-77", "0a:00:00:00:00:05", "[WPA2-PSK-CCMP]", -70, 2437))));
    }

    /** The device's last fix (null for none), read afresh by a new WFGPSTracker. */
    public static void locate(Location fix) {
        // The (Object) cast makes the varargs a one-element array holding null, so the singleton
        // really is cleared; a bare null would pass a null array and fail on value.length.
        field(WFGPSTracker.class, "instance", null, (Object) null);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A private field's value, after writing the value given, if any. */
    static Object field(Class<?> type, String name, Object target, Object... value) {
        // Reads a static field when target is null; writes only when a value is passed, so
        // field(type, name, target) is a plain read.
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (value.length > 0) field.set(target, value[0]);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi configuration installed for an SSID, or null. */
    public static WifiConfiguration installed(String ssid) {
        // Configured networks keep their SSID in double quotes, so "Library-77" is matched as
        // "\"Library-77\"".
        for (WifiConfiguration config : wifi().getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) return config;
        }
        return null;
    }

    /** A request to the server's API with a user's token; answers the body. */
    public static String send(String method, String path, String json, String token) {
        try {
            // Uses OkHttp because the tests need PATCH, which HttpURLConnection rejects; a null
            // json sends no body, as DELETE needs.
            return new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("wyfi.api.url") + "/" + path)
                    .header("Authorization", "Bearer " + token)
                    .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                    .build()).execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs another phone in, names it on the server, and answers its token. */
    public static String friend(String phone, String first, String last) {
        // signIn() with null names leaves the user unnamed on the server, and PATCH me then sets
        // the name others see (for example "Bob J."). This sign-in also becomes the app's current
        // user until the next one replaces it.
        String token = WFTestSupport.signIn(phone, null, null).token.token;
        send("PATCH", "me", "{\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\"}", token);
        return token;
    }

    /** POSTs a network; answers its id. The tests' networks are deleted after each test. */
    public static String network(String token, String ssid, String bssid, String name, String shareType, int tagType, String org, double lat) {
        // Locale.US keeps "." as the decimal mark in %f; the password is always "pw-" plus the
        // SSID, which the install check expects as "\"pw-Library-77\"".
        String body = WFTestSupport.post("network", String.format(Locale.US, "{\"ssid\":\"%s\",\"bssid\":\"%s\",\"displayName\":\"%s\","
                + "\"shareType\":\"%s\",\"tagType\":%d,\"orgName\":\"%s\",\"password\":\"pw-%s\",\"encType\":3,\"lat\":%f,\"lng\":%f}",
                ssid, bssid, name, shareType, tagType, org, ssid, lat, LNG), token);
        // The greedy leading ".*" makes this take the last "id":"<hex>" in the body; with no
        // match, replaceAll leaves the whole body as the id.
        String id = body.replaceAll(".*\"id\":\"([0-9a-f]+)\".*", "$1");
        CREATED.add(new String[]{token, id});
        return id;
    }

    public static void tag(String token, String networkId, String phone) {
        // Shares the network with a phone number; the tagged user then sees it under "Shared with
        // you".
        WFTestSupport.post("network/" + networkId + "/tag", "{\"phonesTagged\":[{\"number\":\"" + phone + "\"}]}", token);
    }

    public static void cleanUp() {
        // Cleared afterwards so the next test does not delete the same ids again.
        for (String[] created : CREATED) send("DELETE", "network/" + created[1], null, created[0]);
        CREATED.clear();
    }

    /**
     * Bob's public Corner Cafe (here) and City Library shared with Ann (1.1 km north), Ann's own
     * private Ann Office; Ann signed in. Answers Ann's token and Bob's.
     */
    public static String[] world() {
        // Bob's networks exist before Ann signs in. friend(ANN) names Ann on the server, then the
        // last signIn() makes her the app's user, so Ann's view is what the screen shows.
        String bob = friend(BOB, "Bob", "Jones");
        network(bob, "Cafe-77", "0a:00:00:00:00:02", "Corner Cafe", "public", 2, "", LAT);
        tag(bob, network(bob, "Library-77", "0a:00:00:00:00:06", "City Library", "private", 1, "", LAT + 0.01), ANN);
        friend(ANN, "Ann", "Smith");
        String ann = WFTestSupport.signIn(ANN, "Ann", "Smith").token.token;
        network(ann, "Office-77", "0a:00:00:00:00:03", "Ann Office", "private", 1, "", LAT);
        return new String[]{ann, bob};
    }

    /** The main screen as the splash opens it, 1.5 s on, when it has synced the location. */
    public static WFMainActivity startMain(Intent intent) {
        // Marks the screen as opened by the splash; idling 1.5 s runs what the screen posts after
        // start before a test inspects it.
        WFSplashActivity.mIsStartedFromSplash = true;
        WFMainActivity main = Robolectric.buildActivity(WFMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return main;
    }

    public static GoogleMap map(WFMainActivity main) {
        // The fragment's private map stays null until the map is ready, which is why loaded()
        // checks it for null first.
        return (GoogleMap) field(WFMapsFragment.class, "mMap", main.getSupportFragmentManager().findFragmentById(R.id.mapFragment));
    }

    public static List<String> pins(WFMainActivity main) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(main).getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /** Waits for these server networks on the map, then lets the 7 s scan loop list them. */
    public static void loaded(WFMainActivity main, String... titles) {
        // waitFor() idles the main looper on each try, so server answers reach the map; the 7 s
        // idle then advances looper time through one pass of the scan loop so the list picks them
        // up.
        WFTestSupport.waitFor(() -> map(main) != null && pins(main).containsAll(Arrays.asList(titles)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    /** Our rows as the list draws them: header | name | inviter | speed | security | range. */
    static List<String> rows(WFMainActivity main) {
        // Each entry is header text, then the texts of those row views the row has, joined by '|'.
        // A missing view adds nothing, so a scanned row can read "Choose a
        // network|Street-77||Good|Insecure", with an empty inviter. Index 1 after the split is the
        // name, and rows whose name is not in OURS are dropped.
        WFNetworkAdapter adapter = (WFNetworkAdapter) main.mListView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are drawn into the wrapped ListView while headers take the outer list, matching
            // the parents the adapter is given in the screen.
            View row = adapter.getView(i, null, main.mListView.getWrappedList());
            StringBuilder text = new StringBuilder(((TextView) adapter.getHeaderView(i, null, main.mListView).findViewById(R.id.tvNetworkHeader)).getText());
            for (int id : new int[]{R.id.textName, R.id.txtvInviterName, R.id.textStatusSpeed, R.id.textStatusSecure, R.id.textStatusRange}) {
                TextView t = row.findViewById(id);
                if (t != null) text.append('|').append(t.getText());
            }
            if (OURS.contains(text.toString().split("\\|")[1])) rows.add(text.toString());
        }
        return rows;
    }

    /** The list's row drawn for the network of that name, or null. */
    public static View row(WFMainActivity main, String name) {
        // Returns null until the adapter has that row, so callers can poll it through waitFor().
        WFNetworkAdapter adapter = (WFNetworkAdapter) main.mListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, main.mListView.getWrappedList());
            if (((TextView) row.findViewById(R.id.textName)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    /** A pull on the list: the refresh listener the screen gave its SwipeRefreshLayout. */
    public static void pull(WFMainActivity main) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", main.swipeContainer)).onRefresh();
    }

    @Test
    public void listsScannedAndServerNetworksInOrder() {
        // Bob's token is kept to share one more network after the first check.
        String bob = world()[1];
        WFMainActivity main = startMain(null);
        loaded(main, "Corner Cafe", "City Library");
        // Ann's expected order: shared networks, then the current one, then the rest. Only City
        // Library, 1.1 km away, shows a distance; networks at the device's own latitude read "In
        // Range".
        List<String> expected = Arrays.asList(
                "Shared with you|City Library|Bob J.|0.69 mi",
                "Current network|Home-77|Ann S.",
                "Choose a network|Corner Cafe|Bob J.|In Range",
                "Choose a network|Ann Office|Ann S.|In Range",
                "Choose a network|Street-77||Good|Insecure",
                "Choose a network|Guest-77||Good|Secure");
        // Polled, because rows fill as server answers and scan results arrive.
        WFTestSupport.waitFor(() -> rows(main).equals(expected));

        // Park Hotspot sits at LAT, so after the pull it reads "In Range" and is expected as the
        // row at index 1 in the "Shared with you" section.
        tag(bob, network(bob, "Park-77", "0a:00:00:00:00:07", "Park Hotspot", "private", 3, "", LAT), ANN);
        // Calls the refresh listener directly, since Robolectric does not play a swipe gesture.
        pull(main);
        loaded(main, "Park Hotspot");
        assertEquals("Shared with you|Park Hotspot|Bob J.|In Range", rows(main).get(1));
    }

    @Test
    public void mapPinsServerNetworksAndFollowsTappedRows() {
        // A public network with an organisation name, 2.2 km north, expected to get its own pin
        // drawable.
        network(world()[1], "Depot-77", "0a:00:00:00:00:08", "Dordavo Depot", "public", 0, "The Dordavo Lab", LAT + 0.02);
        WFMainActivity main = startMain(null);
        loaded(main, "Corner Cafe", "City Library", "Dordavo Depot");
        // Markers from other tests' public networks are skipped. Each of ours must appear once,
        // and its icon's top-left pixel must equal that of a 1×1 render of the expected drawable:
        // pin_public for the cafe, pin_thed for the depot, pin_work otherwise.
        for (Marker marker : map(main).getMarkers()) {
            String title = marker.getTitle();
            if (!OURS.contains(title)) continue;
            assertEquals(1, Collections.frequency(pins(main), title));
            String pin = title.equals("Corner Cafe") ? "pin_public" : title.equals("Dordavo Depot") ? "pin_thed" : "pin_work";
            assertEquals(title, WFUtils.resizeIcons(pin, 1, 1).getPixel(0, 0), marker.getIcon().getBitmap().getPixel(0, 0));
        }

        ListView list = main.mListView.getWrappedList();
        // A tap on list position 0 must move the camera to the asserted latitude, position 1 back
        // to LAT. The refresh button must recentre on the device's fix even after another tap.
        list.performItemClick(null, 0, 0);
        assertEquals(LAT + 0.011, map(main).getCameraPosition().target.latitude, 1e-6);
        list.performItemClick(null, 1, 0);
        assertEquals(LAT, map(main).getCameraPosition().target.latitude, 1e-6);
        list.performItemClick(null, 0, 0);
        main.mNavBtnRefresh.performClick();
        assertEquals(LAT, map(main).getCameraPosition().target.latitude, 1e-6);
        assertEquals(LNG, map(main).getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void aDestroyedMainScreenTakesNoMoreWifiStatus() {
        WFTestSupport.signIn(ANN, "Ann", "Smith");
        WFSplashActivity.mIsStartedFromSplash = true;
        ActivityController<WFMainActivity> screen = Robolectric.buildActivity(WFMainActivity.class).setup();
        // The receiver is read before destroy() and then looked up in LocalBroadcastManager's
        // private map; it must be gone once the screen is destroyed.
        Object receiver = field(WFMainActivity.class, "receiver", screen.get());
        screen.destroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(((Map<?, ?>) field(LocalBroadcastManager.class, "mReceivers", broadcasts)).containsKey(receiver));
    }

    private static void touch(View view, int action, int y) {
        // One touch at x = 10; the 400 ms idle lets anything the handler posts (layout, animation)
        // run before the next check.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void splitterDragsAndTogglesTheListHeight() {
        WFTestSupport.signIn(ANN, "Ann", "Smith");
        WFMainActivity main = startMain(null);
        android.graphics.Point size = new android.graphics.Point();
        main.getWindowManager().getDefaultDisplay().getSize(size);
        // Screen height in pixels; the expected heights below are fractions of it.
        int screen = size.y;

        // A drag to y sizes the list to screen − y − half the splitter; for an 800 px screen that
        // is 800 − 266 − h/2.
        touch(main.layoutSplitter, MotionEvent.ACTION_MOVE, screen / 3);
        assertEquals(screen - screen / 3 - main.layoutSplitter.getHeight() / 2, main.layoutNetworks.getLayoutParams().height);
        // Releasing snaps the list to 60% of the screen ((int) (800 × 0.6) = 480 for 800 px). The
        // resize button then toggles between 30% and 60%.
        touch(main.layoutSplitter, MotionEvent.ACTION_UP, screen / 3);
        assertEquals((int) (screen * 0.6), main.layoutNetworks.getLayoutParams().height);
        touch(main.mBtnResize, MotionEvent.ACTION_DOWN, 0);
        touch(main.mBtnResize, MotionEvent.ACTION_UP, 0);
        assertEquals((int) (screen * 0.3), main.layoutNetworks.getLayoutParams().height);
        touch(main.mBtnResize, MotionEvent.ACTION_DOWN, 0);
        touch(main.mBtnResize, MotionEvent.ACTION_UP, 0);
        assertEquals((int) (screen * 0.6), main.layoutNetworks.getLayoutParams().height);
    }

    @Test
    public void pushedInvitationInstallsTheNetworkAndBackTwiceLeaves() {
        // Only Bob's shared library is seeded; world() is not used, so Ann owns no network here.
        String bob = friend(BOB, "Bob", "Jones");
        String library = network(bob, "Library-77", "0a:00:00:00:00:06", "City Library", "private", 1, "", LAT + 0.01);
        tag(bob, library, ANN);
        WFTestSupport.signIn(ANN, "Ann", "Smith");
        // The push payload as the screen receives it; the lat is LAT + 0.01 written by Java's
        // double-to-string.
        Intent push = new Intent().putExtra("inviteNotification", "{\"inviter\":{\"firstName\":\"Bob\",\"lastName\":\"Jones\"},"
                + "\"network\":{\"id\":\"" + library + "\",\"displayName\":\"City Library\",\"desc\":\"Quiet\",\"lat\":" + (LAT + 0.01) + ",\"lng\":" + LNG + "}}");
        // Opened after the two-second delay, measured on the looper's clock.
        long started = SystemClock.uptimeMillis();
        // startMain() already advances 1.5 s, so the loop below steps the rest of the way in 100
        // ms of looper time and stops after 5 s.
        WFMainActivity main = startMain(push);
        while (shadowOf(main).peekNextStartedActivityForResult() == null && SystemClock.uptimeMillis() - started < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(SystemClock.uptimeMillis() - started >= 2000);
        Intent info = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WFInvitationInfoActivity.class.getName(), info.getComponent().getClassName());

        // The invitation screen is built from the started intent. Its "yes" result is handed back
        // to the main screen, as if it had returned.
        Activity invitation = Robolectric.buildActivity(WFInvitationInfoActivity.class, info).setup().get();
        invitation.findViewById(R.id.btnYes).performClick();
        shadowOf(main).receiveResult(info, Activity.RESULT_OK, shadowOf(invitation).getResultIntent());
        // Accepting the invitation must lead to an install offer. Confirming it installs the
        // network after its details arrive, hence the wait.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download and install network?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WFTestSupport.waitFor(() -> installed("Library-77") != null);
        assertEquals("\"pw-Library-77\"", installed("Library-77").preSharedKey);

        // The first back press only shows a toast. After 2.1 s the next press counts as a first
        // press again. Only a press right after it, within the window, finishes the screen.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
