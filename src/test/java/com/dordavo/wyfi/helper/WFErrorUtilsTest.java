/*
 * Checks how WFErrorUtils.onFail reacts to failed Retrofit responses and to exceptions, using
 * Robolectric's toast shadow to see what the user is told. A session is set up with
 * WFTestSupport.signIn, and then a 401 must clear both the logged user and the access token
 * without any toast, even when the body is empty. The 400 and 409 bodies show that a toast appears
 * only when showToUser is true and the error text is non-empty. An IOException gives the
 * no-connection toast.
 */
package com.dordavo.wyfi.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.manager.WFBaseUserManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WFErrorUtilsTest {

    @Test
    public void unauthorizedLogsOutAndOnlyErrorsForTheUserAreShown() {
        Context context = RuntimeEnvironment.getApplication();
        WFErrorUtils errors = WFErrorUtils.getInstance(context);
        WFTestSupport.signIn("+15550000005", "Ann", "Lee");

        errors.onFail(error(401, "{\"success\":false,\"showToUser\":true,\"error\":\"Expired\"}"));
        assertNull(WFBaseUserManager.getInstance(context).getLoggedUser());
        assertNull(WFBaseUserManager.getInstance(context).getAccessTokenString());
        // A 401 that asks to be shown, with a message, still produces no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        // a 401 with no JSON body logs out too
        WFTestSupport.signIn("+15550000005", "Ann", "Lee");
        errors.onFail(error(401, ""));
        assertNull(WFBaseUserManager.getInstance(context).getLoggedUser());

        errors.onFail(error(400, "{\"success\":false,\"showToUser\":false,\"error\":\"Internal\"}"));
        errors.onFail(error(400, "{\"success\":false,\"showToUser\":true,\"error\":\"\"}"));
        // Neither a hidden error nor a shown but empty error text produces a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        errors.onFail(error(409, "{\"success\":false,\"showToUser\":true,\"error\":\"This username is taken\"}"));
        assertEquals("This username is taken", ShadowToast.getTextOfLatestToast());

        errors.onFail(new IOException("Failed to connect"));
        assertEquals("NO INTERNET CONNECTION", ShadowToast.getTextOfLatestToast());
        // Two toasts in all, the 409 message and the connection failure; the 401s and 400s added
        // none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Builds an error Response with the given HTTP status and JSON body, which is what onFail
     * receives for a failed call.
     */
    private static Response<Object> error(int code, String json) {
        return Response.error(code, ResponseBody.create(MediaType.parse("application/json"), json));
    }
}
