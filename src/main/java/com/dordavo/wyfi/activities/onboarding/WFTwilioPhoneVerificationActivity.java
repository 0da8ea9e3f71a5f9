/*
 * Entry screen of phone verification. Pressing the start button clears any stored user and access
 * token. It then opens WFPhoneVerifyActivity over a blurred image of this screen. When that screen
 * returns RESULT_OK, this one also finishes with RESULT_OK, passing the success up to its own
 * caller; back presses are ignored.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.manager.WFBaseUserManager;

public class WFTwilioPhoneVerificationActivity extends WFActionBarBaseActivity
{
    public static final String INTENT_KEY_INVITER = "inviter";
    public static final String INTENT_KEY_NETWORK = "network";

    /**
     * Request codes that let onActivityResult tell the returning screens apart.
     */
    public final int CODE_PHONE_VERIFY_SCREEN = 3;
    public final int CODE_INVITATION_INFO_SCREEN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_twilio_phone_verification);
    }

    @Override
    protected void initUI()
    {
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnLetsVerify)
    public void onClickLetsVerify(View view)
    {
        // Clearing the user and token first means a successful verification is the only way a new
        // signed-in session exists.
        WFBaseUserManager.getInstance(this).setCurrentUser(null);
        WFBaseUserManager.getInstance(this).setAccessToken(null);
        showPhoneVerifyActivity();
    }

    private void showPhoneVerifyActivity() {
        // The intent is built only once the blurred image path is ready, since that path travels
        // as the "blurbg" extra.
        getBlurBitmap(new BlurListener() {
            @Override
            public void onImageReady(String blurPath) {
                Intent intent = new Intent(WFTwilioPhoneVerificationActivity.this, WFPhoneVerifyActivity.class);
                intent.putExtra("blurbg", blurPath);
                WFTwilioPhoneVerificationActivity.this.startActivityForResult(intent, CODE_PHONE_VERIFY_SCREEN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_PHONE_VERIFY_SCREEN:
                // A cancelled verification leaves this screen open so the user can start again.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Results for this request code are accepted and ignored.
            case CODE_INVITATION_INFO_SCREEN:
                break;
            // Any other request code is handed to the base class.
            default:

                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The empty override disables back navigation during this step.
     */
    @Override public void onBackPressed() {
    }
}
