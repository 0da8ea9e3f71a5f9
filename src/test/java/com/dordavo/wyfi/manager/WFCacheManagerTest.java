/*
 * Verifies that WFCacheManager writes its entries through to the SQLite password table and reloads
 * them after a simulated process restart. It also checks that the timestamp service restarts the
 * count for a network that is still connected. restart() nulls the singleton and empties the
 * static sharedCache and tempCache maps by reflection while the database stays, so initialize() is
 * called after each restart before any read. The second half stores a duration record moved back
 * by 3600, sets up an active Wi-Fi connection to the same SSID through Robolectric shadows, starts
 * WFTimestampService, and waits for the record's connect time to move forward.
 */
package com.dordavo.wyfi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dordavo.monitor.WFTimestampService;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.manager.sqlite.WFDuration;
import com.dordavo.wyfi.manager.sqlite.WFDurationOperations;
import com.dordavo.wyfi.manager.sqlite.WFPwdOperations;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WFCacheManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordsAndDurationsOutliveARestart() throws Exception {
        restart();
        WFCacheManager cache = WFCacheManager.getInstance(app);
        cache.initialize();
        cache.putData("Cafe", "one");
        // A second put for the same key replaces the value rather than adding a row, which the
        // size check of one below depends on.
        cache.putData("Cafe", "two");
        cache.putData("Lobby", "three");
        cache.removeData("Lobby");
        WFPwdOperations table = new WFPwdOperations(app);
        table.open();
        // One row: Cafe's overwrite kept a single entry, and removing Lobby deleted its row, not
        // just the in-memory copy.
        assertEquals(1, table.getAllPassword().size());
        assertEquals("two", table.getPassword("Cafe").getPassword());
        table.close();

        restart();
        WFCacheManager.getInstance(app).initialize();
        // restart() emptied the static maps, so this value must come back from the stored table.
        assertEquals("two", WFCacheManager.getInstance(null).getData("Cafe"));
        assertNull(WFCacheManager.getInstance(null).getData("Lobby"));

        // A network still connected when the monitor starts again counts from the new start.
        WFDurationOperations durations = new WFDurationOperations(app);
        durations.open();
        WFDuration before = durations.addRecord("Cafe");
        // Moves connectAt back by 3600, so a restarted count shows up as a strictly larger value.
        before.setConnectAt(before.getConnectAt() - 3600);
        durations.updateRecord(before);
        durations.close();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        WFTestSupport.activateWifiSdk().synchronizeActiveNetwork();
        // Flags 0 and start id 1 deliver one start command to the freshly created service.
        Robolectric.buildService(WFTimestampService.class, new Intent(app, WFTimestampService.class)).create().startCommand(0, 1);
        // Polls until the first record's connectAt exceeds the value set before, meaning the
        // service restarted the count.
        WFTestSupport.waitFor(() -> records().get(0).getConnectAt() > before.getConnectAt());
        // Still one record, so the existing Cafe row was updated in place and no second row was
        // added.
        assertEquals(1, records().size());
    }

    /**
     * Opens a fresh WFDurationOperations, reads all rows and closes it, so each call sees the
     * table as it is now.
     */
    private List<WFDuration> records() {
        WFDurationOperations durations = new WFDurationOperations(app);
        durations.open();
        List<WFDuration> all = durations.getAllRecord();
        durations.close();
        return all;
    }

    /** What a new process starts with: no cache manager and empty static maps (the tables stay). */
    private static void restart() throws ReflectiveOperationException {
        // The instance field is assigned directly, while the two maps are private and need
        // reflection.
        WFCacheManager.instance = null;
        // Clearing these maps leaves the SQLite tables untouched, which is what lets the data
        // survive the restart.
        for (String name : new String[] {"sharedCache", "tempCache"}) {
            Field field = WFCacheManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }
}
