package com.dordavo.wyfi.activities.onboarding;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.WFInstallation;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.utils.WFUtils;

import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

/**
 * Launcher screen. Sends the installation once per launch, keeps an invitation deep link for
 * WFMainActivity, then walks the onboarding screens still needed (phone verification, profile,
 * location) one at a time before opening the main screen.
 */
public class WFSplashActivity extends WFActionBarBaseActivity {
    /**
     * WFMainActivity builds itself only when this is set; otherwise it restarts from here.
     */
    public static boolean mIsStartedFromSplash = false;

    /**
     * Referring params of an invitation link (they hold "inviter" and "network"); WFMainActivity
     * reads and clears them.
     */
    public static JSONObject jDeepLinkData = null;

    public static final String EXTRA_START_FROM_LOGOUT = "start_from_logout";

    private final int CODE_PHONE_VERIFICATION_SCREEN = 1;
    private final int CODE_CREATE_PROFILE_SCREEN = 2;
    private final int CODE_LOCATION_REQUEST_SCREEN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(EXTRA_START_FROM_LOGOUT, false)) {
            // The session is gone: the main screen must not build until the route is walked again.
            mIsStartedFromSplash = false;
            jDeepLinkData = null;
        }

        if (!WFInstallation.getInstance(this).isLaunchInstallationSent()) {
            WFInstallation.sendInstallation();
        }

        route();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The routing does not wait for this answer; it may never come when the link server is
        // out of reach.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Log.v(TAG, "deep link session failed: " + error.getMessage());
                } else if (referringParams != null && referringParams.has("inviter") && referringParams.has("network")) {
                    jDeepLinkData = referringParams;
                }
            }
        }, getIntent().getData(), this);
    }

    /**
     * Opens the first onboarding screen still needed, or the main screen when none is.
     */
    private void route() {
        WFBaseUserManager userManager = WFBaseUserManager.getInstance(this);
        WFUser user = userManager.getLoggedUser();

        if (userManager.getAccessTokenString() == null) {
            startActivityForResult(new Intent(this, WFTwilioPhoneVerificationActivity.class), CODE_PHONE_VERIFICATION_SCREEN);
        } else if (user != null && (WFUtils.isEmptyOrWhiteString(user.firstName) || WFUtils.isEmptyOrWhiteString(user.lastName))) {
            startActivityForResult(new Intent(this, WFCreateProfileActivity.class), CODE_CREATE_PROFILE_SCREEN);
        } else if (!hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startActivityForResult(new Intent(this, WFLocationRequestActivity.class), CODE_LOCATION_REQUEST_SCREEN);
        } else {
            mIsStartedFromSplash = true;
            startActivity(new Intent(this, WFMainActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_PHONE_VERIFICATION_SCREEN:
            case CODE_CREATE_PROFILE_SCREEN:
            case CODE_LOCATION_REQUEST_SCREEN:
                // A step done moves on to the next one; one left unfinished closes the app.
                if (resultCode == RESULT_OK) {
                    route();
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
