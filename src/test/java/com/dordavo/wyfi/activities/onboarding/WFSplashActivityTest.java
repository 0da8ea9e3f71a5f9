/*
 * Walks the splash screen through its whole onboarding route in one Robolectric test, with
 * WFTestSupport.server() called before it. nextStep checks each screen the splash launches for a
 * result. The test then sets up the state that step needs before answering it with RESULT_OK: an
 * installation the API accepts, a signed-in user, a filled-in name, and the location permission.
 * After the last step the splash opens WFMainActivity, sets the static mIsStartedFromSplash and
 * finishes. A relaunch after logout clears that flag and starts the route over at phone
 * verification.
 */
package com.dordavo.wyfi.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.WFInstallation;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.api.WFInstallationApi;
import com.dordavo.wyfi.network.response.WFInstallationApiResponse;

import java.util.concurrent.atomic.AtomicInteger;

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
public class WFSplashActivityTest {

    @Before
    public void setUp() {
        WFTestSupport.server();
    }

    @Test
    public void theRouteWalksEachMissingStepThenOpensTheMainScreen() {
        // A fresh launch: no installation in memory yet, the main screen not allowed.
        WFInstallation.setInstance(null);
        WFSplashActivity.mIsStartedFromSplash = false;
        // setup() runs create, start and resume, so the splash has already chosen and launched its
        // first step when get() returns. With no installation and no user, that step is phone
        // verification.
        WFSplashActivity splash = Robolectric.buildActivity(WFSplashActivity.class).setup().get();
        Intent step = nextStep(splash, WFTwilioPhoneVerificationActivity.class);

        WFTestSupport.waitFor(() -> WFInstallation.instance.objectId != null);
        // held stays 0 until the callback sets it to the HTTP code, or to -1 on failure. The wait
        // below therefore ends on either outcome, and the assertion tells the two apart.
        AtomicInteger held = new AtomicInteger();
        WFInstallationApi.getInstance(splash).updateInstallation(WFInstallation.instance, new Callback<WFInstallationApiResponse>() {
            @Override
            public void onResponse(Call<WFInstallationApiResponse> call, Response<WFInstallationApiResponse> response) {
                held.set(response.code());
            }

            @Override
            public void onFailure(Call<WFInstallationApiResponse> call, Throwable t) {
                held.set(-1);
            }
        });
        WFTestSupport.waitFor(() -> held.get() != 0);
        assertEquals(200, held.get());

        // The user has a phone number but no names, so the OK result below moves the splash on to
        // profile creation rather than further.
        WFTestSupport.signIn("+15550000002", null, null);
        shadowOf(splash).receiveResult(step, Activity.RESULT_OK, null);
        step = nextStep(splash, WFCreateProfileActivity.class);

        // Filling both names on the logged-in user is what lets the next OK result skip past
        // profile creation to the location request.
        WFUser user = WFBaseUserManager.getInstance(splash).getLoggedUser();
        user.firstName = "Ann";
        user.lastName = "Lee";
        shadowOf(splash).receiveResult(step, Activity.RESULT_OK, null);
        step = nextStep(splash, WFLocationRequestActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(splash).receiveResult(step, Activity.RESULT_OK, null);
        // The main screen is not a for-result launch, so it is read from getNextStartedActivity
        // rather than from the queue nextStep uses.
        assertEquals(WFMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WFSplashActivity.mIsStartedFromSplash);
        assertTrue(splash.isFinishing());

        WFBaseUserManager.getInstance(splash).logout(false);
        Intent afresh = new Intent(RuntimeEnvironment.getApplication(), WFSplashActivity.class).putExtra("start_from_logout", true);
        WFSplashActivity again = Robolectric.buildActivity(WFSplashActivity.class, afresh).setup().get();
        assertFalse(WFSplashActivity.mIsStartedFromSplash);
        nextStep(again, WFTwilioPhoneVerificationActivity.class);
    }

    /**
     * Pops the splash's next for-result launch and asserts its target class. The intent is
     * returned so the caller can answer exactly that launch. If nothing was launched, reading
     * .intent fails with a NullPointerException.
     */
    private static Intent nextStep(Activity splash, Class<?> expected) {
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
