package com.dordavo.wyfi.activities.invitation;

import android.os.Bundle;
import android.view.View;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;

/**
 * Tells the user the invitations went out; its button closes it with RESULT_OK.
 */
public class WFInviteSuccessActivity extends WFActionBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_invite_success_title));
        setContentView(R.layout.activity_invite_success);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.btn_invite_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
