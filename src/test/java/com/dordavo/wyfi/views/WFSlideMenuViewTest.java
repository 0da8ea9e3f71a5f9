/*
 * Checks the main screen's side drawer under Robolectric for a user signed in as Cleo Park: the
 * name it shows, the screens its items open, and what logging out clears. tap() clicks an item in
 * the drawer view, drains the main looper and returns the next started Intent; assertPage() checks
 * that such an Intent opens the web-view screen with the expected url and title extras.
 */
package com.dordavo.wyfi.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.home.WFMainActivityTest;
import com.dordavo.wyfi.activities.home.WFWebViewActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.activities.profile.WFSetupProfileActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.manager.cache.WFCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WFSlideMenuViewTest {

    /** Taps a menu item; answers the screen it opened. */
    private static Intent tap(WFMainActivity main, int id) {
        main.mDrawerView.findViewById(id).performClick();
        // Idling lets click handlers that post their work start the screen before the Intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertPage(Intent page, String url, String title) {
        assertEquals(WFWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(title, page.getStringExtra("title"));
    }

    @Test
    public void drawerShowsTheUserOpensItsPagesAndLogsOut() {
        WFMainActivityTest.device();
        // Named in the app only: the server's profile, read when the drawer opens, has no name.
        WFTestSupport.signIn("+15557770003", "Cleo", "Park");
        WFMainActivity main = WFMainActivityTest.startMain(null);
        TextView name = main.mDrawerView.findViewById(R.id.tv_name);
        // Before the drawer opens, the name comes from the sign-in, upper-cased: Cleo and Park
        // show as CLEO PARK.
        assertEquals("CLEO PARK", name.getText().toString());
        // Opening without animation and then waiting gives the drawer's profile read time to
        // replace the name.
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        WFTestSupport.waitFor(() -> name.getText().toString().equals("SET UP PROFILE"));

        assertEquals(WFSetupProfileActivity.class.getName(), tap(main, R.id.layout_setup_profile).getComponent().getClassName());
        assertPage(tap(main, R.id.tv_privacy), WFConstants.PRIVACY_POLICY_URL, "PRIVACY POLICY");
        assertPage(tap(main, R.id.tv_terms), WFConstants.TERMS_OF_SERVICE_URL, "TERMS OF SERVICE");
        // The help page's address is checked as a literal rather than a constant.
        assertPage(tap(main, R.id.tv_help), "https://helpdesk.example/support", "HELP");

        // A saved password is stored first so the end of the test can show that logout removes it.
        WFCacheManager.getInstance(main).putData("Home-77", "secret");
        // Logout starts nothing until the confirmation is pressed.
        assertNull(tap(main, R.id.tv_logout));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After confirming, the splash screen opens with start_from_logout set and the main screen
        // finishes.
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(WFSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("start_from_logout", false));
        assertTrue(main.isFinishing());
        // Both the stored user and the access token are cleared.
        assertNull(WFBaseUserManager.getInstance(main).getLoggedUser());
        assertNull(WFBaseUserManager.getInstance(main).getAccessTokenString());
        // The saved passwords are gone, and the next sign-in's main screen can still read the table.
        WFCacheManager.getInstance(main).initialize();
        assertNull(WFCacheManager.getInstance(main).getData("Home-77"));
    }
}
