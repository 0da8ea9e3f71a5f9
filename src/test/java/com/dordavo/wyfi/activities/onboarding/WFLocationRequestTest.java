/*
 * Checks that the location request screen can be left only by granting fine location. Back does
 * nothing, a denial keeps the screen open, and a grant finishes it with OK. Permission requests
 * appear in Robolectric as started activities, which answer() takes off the queue and replies to.
 */
package com.dordavo.wyfi.activities.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WFLocationRequestTest {

    @Before
    public void setUp() {
        WFTestSupport.server();
    }

    @Test
    public void onlyAGrantedLocationLeavesTheScreen() {
        WFLocationRequestActivity screen = Robolectric.buildActivity(WFLocationRequestActivity.class).setup().get();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_verify_location).performClick();
        answer(screen, PackageManager.PERMISSION_DENIED);
        assertFalse(screen.isFinishing());

        // As elsewhere, gives the button time before it takes a second click.
        WFTestSupport.waitFor(() -> true);
        screen.findViewById(R.id.btn_verify_location).performClick();
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The system's answer to the permission request the screen made. */
    private static void answer(WFLocationRequestActivity screen, int result) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Exactly one permission is asked for: fine location.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // The reply carries the asked names and one result for each, the form in which the
        // screen's permission callback receives them.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }
}
