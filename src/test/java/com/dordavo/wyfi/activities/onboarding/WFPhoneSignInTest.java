/*
 * Walks phone sign-in through three screens. The intro signs out any current user and opens the
 * number screen, which checks the input, turns it into E.164 and opens code entry; a correct code
 * there signs the user in. Each OK result is passed back, so all three screens finish. Codes come
 * from the in-process server kept in mServer. The second test pins down which country a local
 * number is read in.
 */
package com.dordavo.wyfi.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.WFTestSupport;
import com.dordavo.wyfi.manager.WFBaseUserManager;


import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import server.WFServer;

@RunWith(RobolectricTestRunner.class)
public class WFPhoneSignInTest {
    private WFServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = WFTestSupport.server();
    }

    @Test
    public void aLocalNumberSignsInWithThePrintedCode() {
        // An earlier session, so the intro's sign-out can be seen.
        WFTestSupport.signIn("+15550000001", "Old", "User");
        WFTwilioPhoneVerificationActivity intro = Robolectric.buildActivity(WFTwilioPhoneVerificationActivity.class).setup().get();
        intro.findViewById(R.id.btnLetsVerify).performClick();
        WFBaseUserManager users = WFBaseUserManager.getInstance(intro);
        assertNull(users.getLoggedUser());
        assertNull(users.getAccessTokenString());
        Intent verifyIntent = shadowOf(intro).getNextStartedActivityForResult().intent;
        // The intro passes a blurbg extra, and the number screen then has a bitmap window
        // background.
        assertNotNull(verifyIntent.getStringExtra("blurbg"));

        WFPhoneVerifyActivity verify = Robolectric.buildActivity(WFPhoneVerifyActivity.class, verifyIntent).setup().get();
        assertTrue(verify.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        sendNumber(verify, "");
        assertEquals(verify.getString(R.string.activity_phone_verify_empty), latestDialogText());
        sendNumber(verify, "call me");
        assertEquals(verify.getString(R.string.activity_phone_verify_invalid), latestDialogText());
        // Neither bad input moved on to code entry.
        assertNull(shadowOf(verify).getNextStartedActivityForResult());

        shadowOf((TelephonyManager) verify.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // With the SIM in the US, a national number gets +1.
        sendNumber(verify, "(201) 555-0123");
        WFTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        Intent codeIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals("+12015550123", codeIntent.getStringExtra(WFCodeEntryActivity.EXTRA_PHONE_NUMBER));

        WFCodeEntryActivity entry = Robolectric.buildActivity(WFCodeEntryActivity.class, codeIntent).setup().get();
        assertTrue(((TextView) entry.findViewById(R.id.tv_enter_code)).getText().toString().contains("+12015550123"));
        // Adding 1 modulo 10000 and padding to four digits always gives a different four-digit
        // code: 9999 becomes 0000, and 0042 becomes 0043.
        String code = mServer.codeFor("+12015550123");
        ((EditText) entry.findViewById(R.id.et_code)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        WFTestSupport.waitFor(() -> "The verification code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.isFinishing());

        // After the resend, the code is fetched from the server again rather than reused.
        entry.findViewById(R.id.tv_send_again).performClick();
        WFTestSupport.waitFor(() -> "Sent".equals(latestDialogText()));
        // Pasted with a digit too many: the first four are the code.
        ((EditText) entry.findViewById(R.id.et_code)).setText(mServer.codeFor("+12015550123") + "7");
        // Code entry finishes on its own once the code is accepted, with no submit click.
        WFTestSupport.waitFor(entry::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertEquals("+12015550123", users.getLoggedUser().phoneNumber);
        assertNotNull(users.getAccessTokenString());

        // Results are passed back by hand, from code entry to the number screen to the intro, each
        // finishing with OK.
        shadowOf(verify).receiveResult(codeIntent, Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadowOf(intro).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), null);
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }

    @Test
    public void localNumbersTakeTheSimThenTheNetworkThenTheLocaleCountry() {
        WFPhoneVerifyActivity verify = Robolectric.buildActivity(WFPhoneVerifyActivity.class).setup().get();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) verify.getSystemService(Context.TELEPHONY_SERVICE));
        Locale locale = Locale.getDefault();
        try {
            phone.setSimCountryIso("gb");
            phone.setNetworkCountryIso("de");
            Locale.setDefault(Locale.FRANCE);
            // The SIM's gb wins over the network's de and over the locale France.
            assertEquals("+447700900123", e164(verify, "07700 900123"));
            // A number with its own country code keeps it, whatever the device says.
            assertEquals("+12015550124", e164(verify, "+1 201-555-0124"));
            phone.setSimCountryIso("");
            // Without a SIM country the network's de is used; without that too, the locale's FR is
            // used.
            assertEquals("+49301234567", e164(verify, "030 1234567"));
            phone.setNetworkCountryIso("");
            assertEquals("+33612345678", e164(verify, "06 12 34 56 78"));
        } finally {
            // Default locale restored for the other tests.
            Locale.setDefault(locale);
        }
    }

    /** The number the screen sent to auth and hands to the code entry screen. */
    private static String e164(WFPhoneVerifyActivity verify, String typed) {
        sendNumber(verify, typed);
        WFTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        // Takes the started code-entry intent off the queue, so the next call sees only its own.
        return shadowOf(verify).getNextStartedActivityForResult().intent.getStringExtra(WFCodeEntryActivity.EXTRA_PHONE_NUMBER);
    }

    private static void sendNumber(WFPhoneVerifyActivity verify, String number) {
        ((EditText) verify.findViewById(R.id.et_phone_number)).setText(number);
        verify.findViewById(R.id.btn_send_code).performClick();
    }

    private static String latestDialogText() {
        // Content text of the newest dialog, which must be a SweetAlertDialog.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }
}
