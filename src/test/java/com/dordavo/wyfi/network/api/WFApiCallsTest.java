/*
 * Calls WFBaseUserApi, NetworkApi and WFInvitationApi methods end to end against the server from
 * WFTestSupport.server(), and WFTestSupport.await turns each callback into a returned Response.
 * setUp clears the three singletons so each API is rebuilt for the current application: two
 * directly, and WFInvitationApi's private instance field by reflection. The single test runs in
 * order. Phone registration and sign-in create the session, and its token is used by the later
 * profile, network, invitation and logout calls. The test ends by showing that a revoked token
 * gets 401.
 */
package com.dordavo.wyfi.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.WFInvitation;
import com.dordavo.wyfi.models.WFToken;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.response.NetworkApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.response.WFInviteUsersApiResponse;
import com.dordavo.wyfi.network.response.WFRefreshTokenApiResponse;
import com.dordavo.wyfi.network.response.WFUserApiResponse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The public API calls no screen makes yet, called as a caller would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WFApiCallsTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        WFTestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
        // These two instance fields are assigned directly, while WFInvitationApi's is private and
        // needs reflection.
        WFBaseUserApi.instance = null;
        NetworkApi.instance = null;
        Field invitations = WFInvitationApi.class.getDeclaredField("instance");
        invitations.setAccessible(true);
        invitations.set(null, null);
    }

    @Test
    public void theCallsReachTheServerAndComeBackWithWhatItDid() {
        WFBaseUserApi users = WFBaseUserApi.getInstance(mApp);

        // phone/register creates the user that the phone's sign-in then finds
        Response<WFUserApiResponse> phone = WFTestSupport.await(cb -> users.phoneRegister("1", "android", "5550090001", cb));
        // The number comes back with a plus, and the leading code is joined to the digits that
        // were sent.
        assertEquals("+15550090001", phone.body().user.phoneNumber);
        // Signing in with the same number finds the same user id.
        assertEquals(phone.body().user.userId, WFTestSupport.signIn("+15550090001", null, null).user.userId);
        WFBaseUserManager manager = WFBaseUserManager.getInstance(mApp);

        // the refreshed token is the one that works now
        Response<WFRefreshTokenApiResponse> refreshed = WFTestSupport.await(cb -> users.refreshToken(manager.getAccessTokenString(), cb));
        // Switching the manager to the refreshed token before getMe proves the new token is
        // accepted.
        manager.setAccessToken(refreshed.body().accessToken);
        assertEquals(phone.body().user.userId, WFTestSupport.<WFUser>await(users::getMe).body().userId);

        // the three other updateMe forms: photo deleted, address with date of birth, address map
        WFTestSupport.<WFBaseResponse>await(cb -> users.updateMe("Ann", "Lee", "ann@example.com", "http://127.0.0.1/p.png", cb));
        // The boolean form deletes the photo, so profilePhotoUrl later reads as an empty string,
        // not the URL set just before.
        assertTrue(WFTestSupport.<WFBaseResponse>await(cb -> users.updateMe(true, cb)).body().success);
        WFTestSupport.<WFBaseResponse>await(cb -> users.updateMe("1 Main St", "Springfield", "IL", "62701", "1990-01-31", cb));
        Map<String, String> address = new HashMap<>();
        address.put("street2", "Apt 4");
        address.put("city", "Shelbyville");
        // The map form changes only the keys it lists: street2 and city change, while street1 and
        // zipCode keep the values from the previous call.
        WFTestSupport.<WFBaseResponse>await(cb -> users.updateMe(address, cb));
        WFUser me = WFTestSupport.<WFUser>await(users::getMe).body();
        assertEquals("", me.profilePhotoUrl);
        assertEquals("Ann", me.firstName);
        assertEquals("1 Main St", me.street1);
        assertEquals("Apt 4", me.street2);
        assertEquals("Shelbyville", me.city);
        assertEquals("62701", me.zipCode);
        assertEquals("1990-01-31", me.dateOfBirth);

        // mine, and nearby ten per page with skip as the offset (nearest first)
        String[] ids = new String[11];
        for (int i = 0; i < ids.length; i++) {
            // Eleven public networks at one longitude, each 0.001 degrees further in latitude from
            // the query point, so nearest-first order is index order.
            String body = WFTestSupport.post("network", "{\"ssid\":\"apicalls" + i + "\",\"bssid\":\"0a:09:00:00:00:" + (10 + i)
                    + "\",\"displayName\":\"Net " + i + "\",\"orgName\":\"WYFI\",\"shareType\":\"public\",\"lat\":" + (-71.5 + i * 0.001) + ",\"lng\":12.25}",
                    manager.getAccessTokenString());
            // Extracts the id value from the JSON reply with a regex.
            ids[i] = body.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        }
        NetworkApi networks = NetworkApi.getInstance(mApp);
        // All eleven count as mine because the signed-in user posted them.
        assertEquals(11, WFTestSupport.<NetworkApiResponse>await(networks::getMyNetwork).body().results.size());
        // Skip 0 returns the first page of ten, ids 0 through 9 in order, and hasMore is set
        // because one network remains.
        NetworkApiResponse first = WFTestSupport.<NetworkApiResponse>await(cb -> networks.getNearByNetwork(-71.5, 12.25, 0, cb)).body();
        assertEquals(10, first.results.size());
        assertEquals(ids[0], first.results.get(0).networkId);
        assertEquals(ids[9], first.results.get(9).networkId);
        assertTrue(first.hasMore);
        // Skip 10 returns the eleventh network as the first result of the next page.
        NetworkObject eleventh = WFTestSupport.<NetworkApiResponse>await(cb -> networks.getNearByNetwork(-71.5, 12.25, 10, cb)).body().results.get(0);
        assertEquals(ids[10], eleventh.networkId);

        // an invitation made is found on the server, not yet accepted
        WFInvitationApi invitationApi = WFInvitationApi.getInstance(mApp);
        WFInvitation made = WFTestSupport.<WFInviteUsersApiResponse>await(cb -> invitationApi.inviteUsers(2, cb)).body().invitation;
        WFInvitation fetched = WFTestSupport.<WFInvitation>await(cb -> invitationApi.fetchInvitation(made.objectId, cb)).body();
        assertEquals(phone.body().user.userId, fetched.inviter.userId);
        assertFalse(fetched.accepted);

        // a registered user can log in
        WFUserApiResponse registered = WFTestSupport.<WFUserApiResponse>await(cb -> users.register("apicalls-ann", "secret", cb)).body();
        WFUserApiResponse login = WFTestSupport.<WFUserApiResponse>await(cb -> users.login("apicalls-ann", "secret", cb)).body();
        assertEquals(registered.user.userId, login.user.userId);

        // logout revokes the token handed in, even once the app has dropped its own copy
        WFToken token = new WFToken();
        token.token = login.token;
        manager.setAccessToken(token);
        // 200 confirms the login token works before logout.
        assertEquals(200, WFTestSupport.<WFUser>await(users::getMe).code());
        // The manager holds no token here, so logout can only act on the token passed as an
        // argument.
        manager.setAccessToken(null);
        assertTrue(WFTestSupport.<WFBaseResponse>await(cb -> users.logout(token.token, cb)).body().success);
        manager.setAccessToken(token);
        // Putting the revoked token back now gets 401.
        assertEquals(401, WFTestSupport.<WFUser>await(users::getMe).code());
    }
}
