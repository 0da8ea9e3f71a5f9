/*
 * Follows the monitoring chain from app start. The application starts WFMonitorIntentService,
 * which starts WFTimestampService. That service's receivers record connect and disconnect times
 * per SSID in the duration table, and a screen-off broadcast starts WFPruneService. Robolectric
 * only records started services, so each step asserts the next started intent and then builds that
 * service by hand. The duration checks sleep on the wall clock, since the recorded times are whole
 * seconds.
 */
package com.dordavo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.manager.sqlite.WFDuration;
import com.dordavo.wyfi.manager.sqlite.WFDurationOperations;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WFMonitorTest {

    @Test
    public void monitoringStartsWithTheAppRecordsDurationsAndPrunesOnScreenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the application already queued the monitor service; getNextStartedService takes
        // it off the queue.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(WFMonitorIntentService.class.getName(), monitor.getComponent().getClassName());

        // As at a fresh launch: a Wi-Fi manager no screen has synchronized, no local receivers of
        // earlier tests; the device is already on Home.
        WFTestSupport.activateWifiSdk();
        // Clearing the LocalBroadcastManager singleton drops receivers registered by earlier tests
        // in the same run.
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        // Home is the current connection and the active network is connected Wi-Fi before the
        // monitor runs, so the first record should be for Home.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(home);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only onCreate runs here, and it is enough to start WFTimestampService, as the next
        // assertion shows.
        Robolectric.buildIntentService(WFMonitorIntentService.class, monitor).create();
        Intent timestamp = shadowOf(app).getNextStartedService();
        assertEquals(WFTimestampService.class.getName(), timestamp.getComponent().getClassName());
        assertNull(record(app, "Home")); // also makes the tables before the service's thread opens them
        // startCommand(0, 1) passes no flags and start id 1; the service then works on its own
        // thread.
        ServiceController<WFTimestampService> service = Robolectric.buildService(WFTimestampService.class, timestamp).create().startCommand(0, 1);
        // The Home record is written from the service's thread, so this polls the table until it
        // appears.
        WFTestSupport.waitFor(() -> record(app, "Home") != null);
        service.startCommand(0, 2); // started again: still the manifest's watcher and one of the service's
        shadowOf(WFTestSupport.serviceLooper(service.get())).idle();
        // Two WFWifiReceiver registrations: the one declared in the manifest and one from the
        // service. The second start added none.
        assertEquals(2, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof WFWifiReceiver).count());

        WifiInfo cafe = ShadowWifiInfo.newInstance();
        shadowOf(cafe).setSSID("Cafe");
        shadowOf(cafe).setNetworkId(4);
        shadowOf(cafe).setSupplicantState(SupplicantState.COMPLETED);
        // The service registers its receivers on its own thread: connect until it has listened.
        WFTestSupport.waitFor(() -> {
            // Each attempt resends the connect broadcast and idles the main looper to deliver it.
            // The first attempts can land before the service has registered its receiver.
            app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED, cafe));
            shadowOf(Looper.getMainLooper()).idle();
            return record(app, "Cafe") != null;
        });
        WFDuration record = record(app, "Cafe");
        // A fresh record has a connect time and a zero duration until a disconnect arrives.
        assertTrue(record.getConnectAt() > 0);
        assertEquals(0, (long) record.getDuration());

        Thread.sleep(1100); // the durations are in whole seconds of the wall clock
        // The disconnect carries no WifiInfo extra; the record is found by the SSID that was
        // connected.
        app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED, null));
        shadowOf(Looper.getMainLooper()).idle();
        record = record(app, "Cafe");
        assertTrue(record.getDuration() > 0);
        // Duration is disconnectAt minus connectAt. After the 1.1 s sleep it is at least one
        // second.
        assertEquals(record.getDisconnectAt() - record.getConnectAt(), (long) record.getDuration());
        Thread.sleep(1100); // a repeated disconnect broadcast keeps the time of the first
        app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED, null));
        shadowOf(Looper.getMainLooper()).idle();
        // After another 1.1 s, a second disconnect leaves the stored duration as the first one set
        // it.
        assertEquals(record.getDuration(), record(app, "Cafe").getDuration());

        // Screen off both starts the prune service and shows a toast, and both are checked after
        // one idle.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WFPruneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Screen Off", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a Wi-Fi NETWORK_STATE_CHANGED intent for the given state. The info may be null, as
     * for a disconnect.
     */
    private static Intent networkState(NetworkInfo.State state, WifiInfo info) {
        NetworkInfo net = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, net).putExtra(WifiManager.EXTRA_WIFI_INFO, info);
    }

    /**
     * Opens and closes the duration table on every read, so each poll sees what the service's
     * thread has written. Returns null while no row exists for the SSID.
     */
    private static WFDuration record(Application app, String ssid) {
        WFDurationOperations db = new WFDurationOperations(app);
        db.open();
        WFDuration record = db.getRecord(ssid);
        db.close();
        return record;
    }
}
