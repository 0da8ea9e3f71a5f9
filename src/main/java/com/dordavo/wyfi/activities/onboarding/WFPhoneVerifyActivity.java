package com.dordavo.wyfi.activities.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFBlurActivity;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.network.api.WFBaseUserApi;
import com.dordavo.wyfi.network.response.WFAuthApiResponse;
import com.dordavo.wyfi.utils.WFUtils;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the phone number, asks the server to text a code to it (E.164) and opens the code entry
 * screen. Ends with RESULT_OK once the code is verified there.
 */
public class WFPhoneVerifyActivity extends WFBlurActivity {
    private final int CODE_CODE_ENTRY_SCREEN = 1;

    private WFEditText mPhoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_phone_verify_title));
        setContentView(R.layout.activity_phone_verify);
    }

    @Override
    protected void initUI() {
        super.initUI();

        mPhoneEditText = (WFEditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * Region for numbers typed without a country code: the SIM's or network's country, else the
     * locale's.
     */
    private String getDefaultRegion() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephonyManager.getSimCountryIso();
        if (WFUtils.isEmptyOrWhiteString(region)) {
            region = telephonyManager.getNetworkCountryIso();
        }
        if (WFUtils.isEmptyOrWhiteString(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region.toUpperCase(Locale.US);
    }

    private void sendCode() {
        String input = mPhoneEditText.getText().toString();
        if (WFUtils.isEmptyOrWhiteString(input)) {
            WFDialog.showAlert(this, getString(R.string.activity_phone_verify_empty));
            return;
        }

        Phonenumber.PhoneNumber phoneNumber;
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(input, getDefaultRegion());
        } catch (NumberParseException e) {
            WFDialog.showAlert(this, getString(R.string.activity_phone_verify_invalid));
            return;
        }

        final String e164Number = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        final WFDialog progressDialog = WFDialog.showProgress(this, getString(R.string.activity_phone_verify_sending));

        WFBaseUserApi.getInstance(this).authenticate(e164Number, new Callback<WFAuthApiResponse>() {
            @Override
            public void onResponse(Call<WFAuthApiResponse> call, Response<WFAuthApiResponse> responseParam) {
                progressDialog.dismissWithAnimation();
                if (responseParam.isSuccessful()) {
                    WFAuthApiResponse response = responseParam.body();
                    WFErrorUtils.getInstance(WFPhoneVerifyActivity.this).onSuccess(response);

                    if (response.success) {
                        showCodeEntryActivity(e164Number);
                    }
                } else {
                    WFErrorUtils.getInstance(WFPhoneVerifyActivity.this).onFail(responseParam);
                }
            }

            @Override
            public void onFailure(Call<WFAuthApiResponse> call, Throwable t) {
                progressDialog.dismissWithAnimation();
                WFErrorUtils.getInstance(WFPhoneVerifyActivity.this).onFail(t);
            }
        });
    }

    /**
     * The code screen gets the same blurred background as this one.
     */
    private void showCodeEntryActivity(String e164Number) {
        Intent intent = new Intent(this, WFCodeEntryActivity.class);
        intent.putExtra(WFCodeEntryActivity.EXTRA_PHONE_NUMBER, e164Number);
        intent.putExtra(EXTRA_BLUR_BACKGROUND, getIntent().getStringExtra(EXTRA_BLUR_BACKGROUND));
        startActivityForResult(intent, CODE_CODE_ENTRY_SCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_CODE_ENTRY_SCREEN) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
