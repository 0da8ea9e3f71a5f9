/*
 * Lets the user type the short code sent to their phone and exchanges it for a signed-in session.
 * initUI parses the number passed in EXTRA_PHONE_NUMBER and formats it as E.164. That formatted
 * number is used for the tip text and for every API call. Typing the fourth digit triggers
 * verifyCode, the send-again link asks the server for a new code, and the try-another link just
 * finishes. A successful verify stores the returned user and token in WFBaseUserManager and
 * finishes with RESULT_OK.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFBlurActivity;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.network.api.WFBaseUserApi;
import com.dordavo.wyfi.network.response.WFAuthApiResponse;
import com.dordavo.wyfi.network.response.WFTwilioVerifyApiResponse;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.util.Locale;

import junit.framework.Assert;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WFCodeEntryActivity extends WFBlurActivity {
    public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
    /**
     * Number of digits in a code: reaching it starts verification, and longer input is cut back to
     * this length.
     */
    private final static int CODE_LENGTH = 4;

    @BindView(R.id.tv_enter_code)
    WFTextView mEnterCodeTextView;

    @BindView(R.id.tv_try_another)
    WFTextView mTryAnotherTextView;

    @BindView(R.id.et_code)
    WFEditText mCodeEditText;

    @BindView(R.id.tv_send_again)
    WFTextView mSendAgainTextView;

    /**
     * Parsed form of the extra; the send-again listener asserts it is set before requesting a new
     * code.
     */
    private Phonenumber.PhoneNumber mPhoneNumber;

    private String mFormattedPhoneNumber;

    /**
     * Closes the screen without setting a result, so the caller receives RESULT_CANCELED.
     */
    private View.OnClickListener mTryAnotherTextViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            WFCodeEntryActivity.this.finish();
        }
    };

    private TextWatcher mCodeEditTextChangeListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Example: pasting "12345" gives length 5, so the text is reset to "1234". That
            // setText fires this watcher again with length 4, and the second call starts
            // verification.
            if(s.length() > CODE_LENGTH)
            {
                mCodeEditText.setText(s.subSequence(0, CODE_LENGTH));
            }

            else if(s.length() >= CODE_LENGTH)
            {
                verifyCode(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    private View.OnClickListener mSendAgainTextViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Assert.assertTrue(mPhoneNumber != null);

            sendCodeAgain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_code_entry);
    }

    @Override
    protected void initUI()
    {
        super.initUI();
        ButterKnife.bind(this);

        String phoneNumberString = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);

        try
        {
            // With an empty default region, the string must start with "+" and a country code, or
            // parsing throws NumberParseException.
            mPhoneNumber = PhoneNumberUtil.getInstance().parse(phoneNumberString, "");
        } catch (NumberParseException e)
        {
            e.printStackTrace();
        }

        // E.164 is the compact international form, a "+" followed by the country code and number
        // digits with no spaces. The server receives it in exactly this form.
        mFormattedPhoneNumber = PhoneNumberUtil.getInstance().format(mPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

        mEnterCodeTextView.setText(String.format(Locale.getDefault(), getString(R.string.activity_codeentry_enter_code_tip), mFormattedPhoneNumber));

        mTryAnotherTextView.setOnClickListener(mTryAnotherTextViewClickListener);

        mSendAgainTextView.setOnClickListener(mSendAgainTextViewClickListener);

        mCodeEditText.addTextChangedListener(mCodeEditTextChangeListener);
    }

    private void verifyCode(String code)
    {
        // The progress dialog is dismissed on every outcome below: HTTP success, HTTP error and
        // transport failure.
        final WFDialog progressDialog = WFDialog.showProgress(this, getString(R.string.dialog_message_verify));

        WFBaseUserApi.getInstance(this).verify_newAuth(mFormattedPhoneNumber, code, new Callback<WFTwilioVerifyApiResponse>()
        {
            @Override
            public void onResponse(Call<WFTwilioVerifyApiResponse> call, Response<WFTwilioVerifyApiResponse> responseParam)
            {
                // isSuccessful is true only for HTTP 2xx. Other statuses are passed to onFail with
                // the whole response, while transport errors arrive in onFailure instead.
                if(responseParam.isSuccessful())
                {
                    WFTwilioVerifyApiResponse response = responseParam.body();

                    WFErrorUtils.getInstance(WFCodeEntryActivity.this).onSuccess(response);

                    // User and token are stored before finishing, so the caller is already signed
                    // in when it receives RESULT_OK.
                    WFBaseUserManager.getInstance(WFCodeEntryActivity.this).setCurrentUser(response.data.user);
                    WFBaseUserManager.getInstance(WFCodeEntryActivity.this).setAccessToken(response.data.token);

                    progressDialog.dismissWithAnimation();
                    
                    setResult(RESULT_OK);
                    finish();
                } else
                {
                    WFErrorUtils.getInstance(WFCodeEntryActivity.this).onFail(responseParam);

                    progressDialog.dismissWithAnimation();
                }
            }

            @Override
            public void onFailure(Call<WFTwilioVerifyApiResponse> call, Throwable t)
            {
                WFErrorUtils.getInstance(WFCodeEntryActivity.this).onFail(t);

                progressDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Shows a brief "Sent" alert and closes it after about one second. A background thread does
     * the sleeping so the UI thread is not blocked, then posts the dismissal back through
     * runOnUiThread because dialogs must be changed on the UI thread.
     */
    private void showCodeSentDialog()
    {
        final WFDialog codeSentDialog = WFDialog.showAlert(this, "Sent");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeSentDialog.dismissWithAnimation();
                    }
                });
            }
        }).start();
    }

    private void sendCodeAgain()
    {
        final WFDialog progressDialog = WFDialog.showProgress(this, getString(R.string.dialog_message_sendingcodeagain));

        // Requests a new code for the same E.164 number; the new code is still checked through the
        // text watcher.
        WFBaseUserApi.getInstance(this).authenticate(mFormattedPhoneNumber, new Callback<WFAuthApiResponse>()
        {
            @Override
            public void onResponse(Call<WFAuthApiResponse> call, Response<WFAuthApiResponse> responseParam)
            {
                if(responseParam.isSuccessful())
                {
                    WFAuthApiResponse response = responseParam.body();

                    WFErrorUtils.getInstance(WFCodeEntryActivity.this).onSuccess(response);

                    progressDialog.dismissWithAnimation();

                    // An HTTP success can still carry success=false in the body; the "Sent" alert
                    // appears only when it is true.
                    if(response.success)
                    {
                        showCodeSentDialog();
                    }
                } else
                {
                    WFErrorUtils.getInstance(WFCodeEntryActivity.this).onFail(responseParam);

                    progressDialog.dismissWithAnimation();
                }
            }

            @Override
            public void onFailure(Call<WFAuthApiResponse> call, Throwable t)
            {
                WFErrorUtils.getInstance(WFCodeEntryActivity.this).onFail(t);

                progressDialog.dismissWithAnimation();
            }
        });
    }

    protected String screenName() {
        return "Phone Auth Confirm Code";
    }
}
