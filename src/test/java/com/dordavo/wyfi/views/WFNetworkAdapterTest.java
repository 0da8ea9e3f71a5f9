/*
 * Drives the home screen's network rows under Robolectric: each test starts the main activity,
 * waits for its list to fill, then clicks views inside named rows and checks the screen, dialog,
 * installed Wi-Fi entry or server state that follows. main() yields a loaded activity, tap()
 * clicks a row's view and returns the next started Intent, and sure() confirms the newest alert
 * dialog and drains the main looper.
 */
package com.dordavo.wyfi.views;

import static com.dordavo.wyfi.activities.home.WFMainActivityTest.installed;
import static com.dordavo.wyfi.activities.home.WFMainActivityTest.loaded;
import static com.dordavo.wyfi.activities.home.WFMainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.home.WFMainActivityTest;
import com.dordavo.wyfi.activities.invitation.WFInviteActivity;
import com.dordavo.wyfi.activities.secure.WFCreateNetworkActivity;
import com.dordavo.wyfi.manager.cache.WFCacheManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WFNetworkAdapterTest {

    @Before
    public void setUp() {
        WFMainActivityTest.device();
    }

    @After
    public void tearDown() {
        WFMainActivityTest.cleanUp();
    }

    /**
     * Waits for the Corner Cafe and City Library rows and then for the Ann Office row, since both
     * tests tap rows that would otherwise still be null.
     */
    private static WFMainActivity main() {
        WFMainActivity main = WFMainActivityTest.startMain(null);
        loaded(main, "Corner Cafe", "City Library");
        WFTestSupport.waitFor(() -> row(main, "Ann Office") != null);
        return main;
    }

    /** Taps a view of a row; answers the screen that opened, if any. */
    private static Intent tap(WFMainActivity main, String row, int id) {
        row(main, row).findViewById(id).performClick();
        // Returns null when the click starts no activity, as with dialogs or installs.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Only the newest alert dialog is used, so call it right after the tap that opened it; idling
     * afterwards lets the button's posted work finish before the caller asserts.
     */
    private static AlertDialog sure() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void rowActionsShareInstallConnectAndDirect() {
        String ann = WFMainActivityTest.world()[0];
        WFMainActivity main = main();

        // Before Home-77 is known to the server, sharing it opens the create-network screen.
        assertEquals(WFCreateNetworkActivity.class.getName(), tap(main, "Home-77", R.id.txtvShare).getComponent().getClassName());
        // Registers Home-77 on the server as a network of ann, the first user from world(), and
        // pull() then reloads the list.
        WFMainActivityTest.network(ann, "Home-77", "0a:00:00:00:00:01", "Ann Home", "private", 0, "", WFMainActivityTest.LAT);
        WFMainActivityTest.pull(main);
        // The reloaded list looks the connected network up again; until then share still creates.
        WFTestSupport.waitFor(() -> tap(main, "Home-77", R.id.txtvShare).getComponent().getClassName().equals(WFInviteActivity.class.getName()));

        // Corner Cafe asks for confirmation, and once accepted its entry carries the key in double
        // quotes, so pw-Cafe-77 becomes "pw-Cafe-77".
        tap(main, "Corner Cafe", R.id.txtvShare);
        assertEquals("Download and install network?", shadowOf(sure()).getMessage().toString());
        WFTestSupport.waitFor(() -> installed("Cafe-77") != null);
        assertEquals("\"pw-Cafe-77\"", installed("Cafe-77").preSharedKey);

        tap(main, "Street-77", R.id.txtvShare);
        assertEquals(null, installed("Street-77").preSharedKey);
        // Guest-77 asks for a password in the dialog's EditText; the typed secret is installed
        // quoted.
        tap(main, "Guest-77", R.id.txtvShare);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("secret");
        sure();
        assertEquals("\"secret\"", installed("Guest-77").preSharedKey);
        // With a value cached under the network's name, the next tap installs it without any
        // dialog being confirmed.
        WFCacheManager.getInstance(RuntimeEnvironment.getApplication()).putData("Guest-77", "cached");
        tap(main, "Guest-77", R.id.txtvShare);
        assertEquals("\"cached\"", installed("Guest-77").preSharedKey);

        Intent directions = tap(main, "Corner Cafe", R.id.txtvDirection);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=40.7128,-74.006", directions.getDataString());
    }

    @Test
    public void swipeDeleteDeniesSharedAndDeletesOwnNetworks() {
        String ann = WFMainActivityTest.world()[0];
        WFMainActivity main = main();

        // City Library leaves the pins with no confirmation; advancing the looper seven seconds
        // runs delayed work from the delete before the row is checked.
        tap(main, "City Library", R.id.tv_delete);
        WFTestSupport.waitFor(() -> !WFMainActivityTest.pins(main).contains("City Library"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(row(main, "City Library"));
        // The reload forgets what the server said of scanned networks; Office is looked up again.
        WFTestSupport.waitFor(() -> row(main, "Ann Office") != null);

        // Ann Office needs the confirm button pressed, and ann's list from network/mine is polled
        // until the name is gone.
        tap(main, "Ann Office", R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        WFTestSupport.waitFor(() -> !WFMainActivityTest.send("GET", "network/mine", null, ann).contains("Ann Office"));
    }
}
