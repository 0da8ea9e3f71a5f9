/*
 * Onboarding step that asks for fine location permission and keeps the user here until it is
 * granted. The verify button requests the permission through the base class's
 * getRuntimePermission. Only a grant finishes with RESULT_OK, and back presses are ignored.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.views.widgets.button.WFButton;

public class WFLocationRequestActivity extends WFActionBarBaseActivity {
    @BindView(R.id.btn_verify_location)
    WFButton mVerifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_request);
    }

    @Override
    protected void initUI()
    {
        ButterKnife.bind(this);
    }

    private void startVerifyLocation() {
        getRuntimePermission(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                12,
                new WFRuntimePermissionCallback() {
                    @Override
                    public void onFinished(boolean permissionGranted) {
                        // A denial leaves the screen open so the user can press the button again.
                        if (permissionGranted) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    @OnClick(R.id.btn_verify_location)
    public void onClickVerifyLocation(View view)
    {
        startVerifyLocation();
    }

    /**
     * The empty override disables back navigation, so granting permission is the only way off this
     * screen.
     */
    @Override public void onBackPressed() {
    }

    protected String screenName() {
        return "Location Verify";
    }
}
