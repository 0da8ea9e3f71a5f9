/*
 * Checks that downloading and installing the same network twice through WFNetworkUtils leaves only
 * one extra receiver for supplicant state changes. The test resets the private singleton, posts a
 * private network with a password, opens a screen and counts the supplicant receivers already
 * registered. It then runs two downloads and waits each time for the install toast before
 * comparing the receiver count.
 */
package com.dordavo.wyfi.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.net.wifi.WifiManager;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.invitation.WFInviteSuccessActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WFNetworkUtilsTest {

    private static List<BroadcastReceiver> watchers() {
        // Receivers whose filter includes SUPPLICANT_STATE_CHANGED_ACTION, taken from
        // Robolectric's list of registrations on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)).map(w -> w.broadcastReceiver).collect(Collectors.toList());
    }

    @Test
    public void twoInstallsLeaveOneSupplicantWatcher() throws Exception {
        // As in a fresh process, no download has been made yet.
        Field instance = WFNetworkUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WFTestSupport.activateWifiSdk();
        String token = WFTestSupport.signIn("+15550310001", "Ann", "Lee").token.token;
        String body = WFTestSupport.post("network", "{\"ssid\":\"Utils-31\",\"bssid\":\"0a:31:00:00:00:01\",\"displayName\":\"Utils\","
                + "\"shareType\":\"private\",\"password\":\"pw-31\",\"encType\":3}", token);
        // Pulls the hex id out of the post's JSON reply.
        String id = body.replaceAll(".*\"id\":\"([0-9a-f]+)\".*", "$1");
        Activity screen = Robolectric.buildActivity(WFInviteSuccessActivity.class).setup().get();
        // Receivers registered before any download, so the final count is measured against this.
        int others = watchers().size();

        for (int i = 1; i <= 2; i++) {
            WFNetworkUtils.getInstance(screen).downloadNetworkInformation(id);
            // Copied into an effectively final local so the lambda can read the loop count.
            int installs = i;
            // Each install adds one toast: one after the first download and two after the second.
            WFTestSupport.waitFor(() -> ShadowToast.shownToastCount() == installs);
            assertEquals("Installed New Network", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(others + 1, watchers().size());
    }
}
