package com.dordavo.wyfi.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordavo.wyfi.WFTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WFSplashActivityTest {

    @Before
    public void setUp() {
        WFTestSupport.server();
    }

    @Test
    public void withNothingStoredSendsTheUserToPhoneVerification() {
        WFSplashActivity splash = Robolectric.buildActivity(WFSplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(WFTwilioPhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
    }
}
