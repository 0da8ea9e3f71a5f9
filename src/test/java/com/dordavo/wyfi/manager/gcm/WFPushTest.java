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
import com.dordavo.wyfi.network.api.WFInstallationApi;
import com.dordavo.wyfi.network.response.WFInstallationApiResponse;
import com.dordavo.wyfi.utils.WFUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        push(new Intent().putExtra("from", "/topics/invites").putExtra("message", invite));
        push(new Intent().putExtra("from", "leanplum").putExtra("lp_version", "1").putExtra("lp_message", "Hello"));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        Notification invitation = posted.stream().filter(n -> n.contentIntent != null).findFirst().get();
        Intent opens = shadowOf(invitation.contentIntent).getSavedIntent();
        assertEquals(WFMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(invite, opens.getStringExtra("inviteNotification"));
        Notification leanplum = posted.stream().filter(n -> n.contentIntent == null).findFirst().get();
        assertEquals(WFUtils.getNotificationIcon(), leanplum.getSmallIcon().getResId());
        assertEquals(Notification.DEFAULT_SOUND, leanplum.defaults);
    }

    @Test
    public void aRefreshedTokenReachesTheServersInstallationEvenOneItNoLongerKnows() {
        WFInstallation.setInstance(null);
        String token = refreshToken();
        WFTestSupport.waitFor(() -> WFInstallation.instance.objectId != null);
        assertEquals(token, storedToken(WFInstallation.instance.objectId));

        WFInstallation.instance.objectId = "000000000000000000000000"; // forgotten by the server
        refreshToken();
        WFTestSupport.waitFor(() -> WFInstallation.instance.objectId != null && !"000000000000000000000000".equals(WFInstallation.instance.objectId));
        assertEquals(token, storedToken(WFInstallation.instance.objectId));
    }

    private void push(Intent message) {
        Robolectric.buildService(WFGcmListenerService.class, message).create().startCommand(0, 1);
    }

    /** The token service hears of a new token; the registration it starts sends it. */
    private String refreshToken() {
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(WFInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(WFRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(WFRegistrationIntentService.class, registration).create().handleIntent();
        return WFInstallation.instance.details.deviceToken;
    }

    /** The token the server holds for the installation (an update that sends no details answers it). */
    private String storedToken(String installationId) {
        WFInstallation probe = new WFInstallation();
        probe.objectId = installationId;
        probe.details = null;
        AtomicReference<Response<WFInstallationApiResponse>> answer = new AtomicReference<>();
        WFInstallationApi.getInstance(app).updateInstallation(probe, new Callback<WFInstallationApiResponse>() {
            @Override
            public void onResponse(Call<WFInstallationApiResponse> call, Response<WFInstallationApiResponse> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<WFInstallationApiResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        WFTestSupport.waitFor(() -> answer.get() != null);
        return answer.get().body().data.installation.details.deviceToken;
    }
}
