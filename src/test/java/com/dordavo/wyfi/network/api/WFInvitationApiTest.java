/*
 * Tests WFInvitationApi.acceptInvitation, which reads the invitation id stored in
 * WFBaseUserManager instead of taking one as an argument. One user creates an invitation and a
 * second signs in, then four cases run in order: a blank id, an id the server rejects, an
 * unreachable server and a successful retry. recorder() installs a WFErrorUtils subclass that
 * writes each outcome into mAnswer, and accept() waits until it is set. For the unreachable case,
 * the private service field is swapped by reflection for one aimed at a closed port.
 */
package com.dordavo.wyfi.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.WFInvitation;
import com.dordavo.wyfi.network.BaseServiceGenerator;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.response.WFInviteUsersApiResponse;
import com.dordavo.wyfi.network.service.WFInvitationApiService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WFInvitationApiTest {
    private Application mApp;
    private WFInvitationApi mApi;
    /** What the last acceptInvitation answered: onSuccess's stored id (as "success:<id>"), or onFail's object. */
    private final AtomicReference<Object> mAnswer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        WFTestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
        Field instance = WFInvitationApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private singleton makes getInstance build a fresh API for this test's
        // application.
        instance.set(null, null);
        mApi = WFInvitationApi.getInstance(mApp);
    }

    @Test
    public void acceptInvitationSendsOnlyAStoredIdAndClearsItOnlyOnSuccess() throws Exception {
        WFTestSupport.signIn("+15550090101", "Ann", "Lee");
        String id = WFTestSupport.<WFInviteUsersApiResponse>await(cb -> mApi.inviteUsers(1, cb)).body().invitation.objectId;
        // The second sign-in makes the invitee the session user; the invitation created by the
        // first user is kept in id.
        WFTestSupport.signIn("+15550090102", "Bob", "Ray");
        WFBaseUserManager manager = WFBaseUserManager.getInstance(mApp);

        // a blank stored id: no request, no answer
        manager.setInvitationId("  ");
        // Called directly and not through accept(), because accept() waits for an answer and none
        // should come.
        mApi.acceptInvitation(recorder());
        // A fetch round trip gives any request from the blank case time to be handled before the
        // check.
        fetch(id);
        // Waits a further 300 ms, after which mAnswer must still be null.
        long end = System.currentTimeMillis() + 300;
        WFTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(mAnswer.get());

        // an HTTP error: onFail gets the Response, the id stays
        manager.setInvitationId("no-such-invitation");
        // For an HTTP error, onFail receives the Response itself.
        Response<?> refused = (Response<?>) accept();
        assertEquals(404, refused.code());
        assertEquals("no-such-invitation", manager.getInvitationId());

        // an unreachable server: onFail gets the Throwable, the id stays
        manager.setInvitationId(id);
        Field service = WFInvitationApi.class.getDeclaredField("mInvitationApiService");
        service.setAccessible(true);
        Object reachable = service.get(mApi);
        int closedPort;
        // Binding port 0 gets a free loopback port, and closing the socket when the try ends
        // leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A service built for the closed port makes the call fail with a Throwable instead of a
        // Response.
        service.set(mApi, BaseServiceGenerator.createService(mApp, WFInvitationApiService.class, "http://127.0.0.1:" + closedPort + "/api/v1"));
        assertTrue(accept() instanceof Throwable);
        assertEquals(id, manager.getInvitationId());
        // Restores the working service; the fetch shows that the failed attempt did not accept the
        // invitation.
        service.set(mApi, reachable);
        assertFalse(fetch(id).accepted);

        // the retry succeeds: the id is gone before onSuccess, and the server marks it accepted
        assertEquals("success:null", accept());
        WFInvitation accepted = fetch(id);
        assertTrue(accepted.accepted);
        // The server records the second signed-in user's number as the invitee.
        assertEquals("+15550090102", accepted.inviteePhoneNumber);
    }

    private WFErrorUtils recorder() {
        // Resetting mAnswer here lets accept() wait for this call's answer and not an earlier one.
        mAnswer.set(null);
        return new WFErrorUtils(mApp) {
            @Override
            public void onSuccess(WFBaseResponse response) {
                // Records the stored id at the moment of success, which shows whether it was
                // cleared before the callback.
                mAnswer.set("success:" + WFBaseUserManager.getInstance(mApp).getInvitationId());
            }

            @Override
            public void onFail(Object object) {
                mAnswer.set(object);
            }
        };
    }

    private Object accept() {
        mApi.acceptInvitation(recorder());
        WFTestSupport.waitFor(() -> mAnswer.get() != null);
        return mAnswer.get();
    }

    private WFInvitation fetch(String id) {
        return WFTestSupport.<WFInvitation>await(cb -> mApi.fetchInvitation(id, cb)).body();
    }
}
