/*
 * Drives the push services directly through Robolectric. WFGcmListenerService receives message
 * intents and posts notifications, and WFInstanceIDListenerService starts
 * WFRegistrationIntentService, whose handling sends the device token to the server's installation.
 * setUp calls WFTestSupport.server() before each test. The notification test tells the two posted
 * notifications apart by whether a content intent is set. The token test clears WFInstallation
 * first and refreshes twice, the second time after replacing the installation's objectId.
 */
package com.dordavo.wyfi.manager.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.models.WFInstallation;
import com.dordavo.wyfi.utils.WFUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WFPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WFTestSupport.server();
    }

    @Test
    public void invitationsOpenTheMainScreenAndLeanplumMessagesGetTheAppsIconAndSound() {
        String invite = "{\"inviter\":{},\"network\":{}}";
        // A message from the invites topic carries the invitation JSON in its message extra.
        push(new Intent().putExtra("from", "/topics/invites").putExtra("message", invite));
        push(new Intent().putExtra("from", "leanplum").putExtra("lp_version", "1").putExtra("lp_message", "Hello"));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        // The invitation is the notification that has a content intent; the Leanplum one has none.
        Notification invitation = posted.stream().filter(n -> n.contentIntent != null).findFirst().get();
        // getSavedIntent recovers the intent wrapped in the PendingIntent, so the test can check
        // that the main screen opens with the original JSON as its extra.
        Intent opens = shadowOf(invitation.contentIntent).getSavedIntent();
        assertEquals(WFMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(invite, opens.getStringExtra("inviteNotification"));
        Notification leanplum = posted.stream().filter(n -> n.contentIntent == null).findFirst().get();
        // The Leanplum notification takes its icon from WFUtils, and its defaults hold exactly the
        // sound flag.
        assertEquals(WFUtils.getNotificationIcon(), leanplum.getSmallIcon().getResId());
        assertEquals(Notification.DEFAULT_SOUND, leanplum.defaults);
    }

    @Test
    public void aRefreshedTokenReachesTheServersInstallationEvenOneItNoLongerKnows() {
        // Clears the stored installation so the first refresh has to create one.
        WFInstallation.setInstance(null);
        String token = refreshToken();
        // A set objectId shows that the server's reply has been applied.
        WFTestSupport.waitFor(() -> WFInstallation.instance.objectId != null);
        assertEquals(token, WFInstallation.instance.details.deviceToken); // the server's copy, as it answered

        WFInstallation.instance.objectId = "000000000000000000000000"; // forgotten by the server
        // With an id the server no longer knows, the refresh must still end with a new objectId
        // and the same token.
        refreshToken();
        WFTestSupport.waitFor(() -> WFInstallation.instance.objectId != null && !"000000000000000000000000".equals(WFInstallation.instance.objectId));
        assertEquals(token, WFInstallation.instance.details.deviceToken);
    }

    private void push(Intent message) {
        // Builds the listener service with the message as its start intent and delivers one start
        // command.
        Robolectric.buildService(WFGcmListenerService.class, message).create().startCommand(0, 1);
    }

    /** The token service hears of a new token; the registration it starts sends it. */
    private String refreshToken() {
        // Clearing started services first makes getNextStartedService return the intent started by
        // this refresh, not an older one.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(WFInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(WFRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the registration synchronously on the test thread, so the token is
        // stored when it returns.
        Robolectric.buildIntentService(WFRegistrationIntentService.class, registration).create().handleIntent();
        return WFInstallation.instance.details.deviceToken;
    }
}
