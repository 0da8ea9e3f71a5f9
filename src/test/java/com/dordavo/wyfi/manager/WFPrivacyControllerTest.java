/*
 * Exercises WFPrivacyController's lottery location check and its mock-location helpers under
 * Robolectric. A shadowed Geocoder returns a New York address for any nonzero latitude and null at
 * latitude zero, so each simulated GPS fix decides which path the controller takes. The first test
 * queues two checks before any fix arrives and expects one fix to answer both and to store the
 * state name in WFPreference. It then follows a fix that cannot be placed with a retry made from
 * inside the callback. The second test answers a permission request with denials, then toggles the
 * secure mock-location setting and installs a package that requests the mock-location permission.
 */
package com.dordavo.wyfi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.invitation.WFInviteSuccessActivity;
import com.dordavo.wyfi.helper.WFPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WFPrivacyControllerTest.NewYorkGeocoder.class)
public class WFPrivacyControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results in arrival order, shared by the callbacks and the assertions.
     */
    private final List<Boolean> answers = new ArrayList<>();

    /** The device's geocoder, which places every fix on land in New York and finds no match (null) at sea. */
    @Implements(Geocoder.class)
    public static class NewYorkGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAdminArea("New York");
            return latitude == 0 ? null : List.of(address);
        }
    }

    @Test
    public void aFixStoresTheStateAndAnswersEveryWaitingCheck() {
        // Granting both permissions first keeps the check on the fix path, not the
        // permission-result path that the second test uses.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WFPrivacyController controller = WFPrivacyController.getInstance(Robolectric.buildActivity(WFInviteSuccessActivity.class).setup().get());
        controller.checkLocationAvailabilityforLottery((ok, e) -> answers.add(ok));
        // A second check before any fix; the single fix simulated below must answer both.
        controller.checkLocationAvailabilityforLottery((ok, e) -> answers.add(ok));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        shadowOf(locations).simulateLocation(fix);
        // Answers arrive asynchronously, so the test waits on the list size.
        WFTestSupport.waitFor(() -> answers.size() == 2);
        assertEquals(List.of(true, true), answers);
        assertEquals("New York", WFPreference.getInstance(app).getString("WFStateFullName"));
        // New York is stored as the state, yet isAvailableState reports it as not available, while
        // the check itself answered true.
        assertFalse(controller.isAvailableState("New York"));

        // a fix the geocoder cannot place goes to the web lookup, which finds no state here; the
        // check is then asked once more, as a retry after a failure is
        controller.checkLocationAvailabilityforLottery(new WFPrivacyController.WFCheckLocationCallback() {
            @Override
            public void onFinished(boolean ok, Exception e) {
                answers.add(ok);
                // Only the third answer, the false one from the fix that cannot be placed, makes
                // the callback register itself again, so it asks once and not forever.
                if (answers.size() == 3) {
                    controller.checkLocationAvailabilityforLottery(this);
                }
            }
        });
        // A Location with no coordinates set has latitude 0, so the geocoder shadow returns null.
        shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        WFTestSupport.waitFor(() -> answers.size() == 3);
        shadowOf(locations).simulateLocation(fix);
        // The New York fix answers the retry, which makes the fourth answer true.
        WFTestSupport.waitFor(() -> answers.size() == 4);
        assertEquals(List.of(true, true, false, true), answers);
    }

    @Test
    public void aDeniedPermissionAnswersFalseAndTheMockChecksReadTheSystem() {
        WFInviteSuccessActivity activity = Robolectric.buildActivity(WFInviteSuccessActivity.class).setup().get();
        WFPrivacyController controller = WFPrivacyController.getInstance(activity);
        controller.checkLocationAvailabilityforLottery((ok, e) -> answers.add(ok));
        // Denials for both permissions, passed to the activity, give one false answer at once,
        // with no wait needed before the assertion.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), answers);

        // ALLOW_MOCK_LOCATION set to "0" reads as off, and "1" reads as on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        assertFalse(controller.isMockSettingsON(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertTrue(controller.isMockSettingsON(app));

        // No installed package requests the mock-location permission until one is added below.
        assertFalse(controller.areThereMockPermissionApps(app));
        PackageInfo mocker = new PackageInfo();
        mocker.packageName = "com.example.mocker";
        // The package lists the mock-location permission among its requested permissions, which is
        // what the check looks for.
        mocker.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
        shadowOf(app.getPackageManager()).installPackage(mocker);
        assertTrue(controller.areThereMockPermissionApps(app));
    }
}
