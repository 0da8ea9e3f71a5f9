/*
 * Tests the network details screen reached through a list row's more button on the main screen,
 * reusing WFMainActivityTest's phone, seeded world and cleanup. Ann's own private network must
 * offer Edit and Share. Bob's public cafe must hide Edit and offer Install, which puts its Wi-Fi
 * configuration on the phone.
 */
package com.dordavo.wyfi.activities.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.activities.invitation.WFInviteActivity;
import com.dordavo.wyfi.activities.secure.WFCreateNetworkActivity;
import com.dordavo.wyfi.models.NetworkObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WFMoreActivityTest {

    @Before
    public void setUp() {
        WFMainActivityTest.device();
    }

    @After
    public void tearDown() {
        WFMainActivityTest.cleanUp();
    }

    /** The details screen the row's more button opens. */
    private static WFMoreActivity details(WFMainActivity main, String row) {
        // Clicks the row's more button, checks that the details screen was the one started, and
        // builds it from that intent.
        WFMainActivityTest.row(main, row).findViewById(R.id.buttonMore).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WFMoreActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WFMoreActivity.class, intent).setup().get();
    }

    private static String text(WFMoreActivity more, int id) {
        return ((TextView) more.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerEditsAndSharesOthersInstall() {
        WFMainActivityTest.world();
        WFMainActivity main = WFMainActivityTest.startMain(null);
        WFMainActivityTest.loaded(main, "Corner Cafe");
        // loaded() waits only for the cafe pin, so the Ann Office row is polled for separately.
        WFTestSupport.waitFor(() -> WFMainActivityTest.row(main, "Ann Office") != null);

        WFMoreActivity mine = details(main, "Ann Office");
        assertEquals("Ann Office", text(mine, R.id.txtvNetworkName));
        assertEquals("Private", text(mine, R.id.txtvShareType));
        assertEquals(ContextCompat.getColor(mine, R.color.colorShareTypePrivate), ((TextView) mine.findViewById(R.id.txtvShareType)).getCurrentTextColor());
        assertEquals("Ann Smith", text(mine, R.id.txtvSharer));
        // Ann Office was posted at the device's own latitude and longitude, so its distance is
        // zero.
        assertEquals("0.0 Miles Away", text(mine, R.id.btnDistance));
        assertEquals("Share", text(mine, R.id.btnCTA));
        mine.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(WFCreateNetworkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Ann Office", ((NetworkObject) edit.getParcelableExtra("network")).displayName);
        // Lets the runnable ButterKnife posted after the last click run; without it the next click
        // is ignored.
        shadowOf(Looper.getMainLooper()).idle();
        mine.findViewById(R.id.btnCTA).performClick();
        assertEquals(WFInviteActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // Clears the device's last fix before opening the cafe; its distance is then expected as
        // "In Range".
        WFMainActivityTest.locate(null);
        WFMoreActivity cafe = details(main, "Corner Cafe");
        assertEquals("Public", text(cafe, R.id.txtvShareType));
        assertEquals(ContextCompat.getColor(cafe, R.color.colorShareTypePublic), ((TextView) cafe.findViewById(R.id.txtvShareType)).getCurrentTextColor());
        assertEquals("Bob Jones", text(cafe, R.id.txtvSharer));
        assertEquals("In Range", text(cafe, R.id.btnDistance));
        assertEquals(View.GONE, cafe.findViewById(R.id.btnEdit).getVisibility());
        assertEquals("Install", text(cafe, R.id.btnCTA));
        // Same ButterKnife re-enable as above, before the Install click, which must install
        // Cafe-77.
        shadowOf(Looper.getMainLooper()).idle();
        cafe.findViewById(R.id.btnCTA).performClick();
        WFTestSupport.waitFor(() -> WFMainActivityTest.installed("Cafe-77") != null);
    }
}
