/*
 * Shows an invitation to join a network. onCreate parses the inviter and network JSON strings
 * passed as intent extras. initUI reads those parsed objects to fill in the inviter's name and
 * photo and the network description, and to place the network on an embedded map. Accepting
 * returns the built NetworkObject to the caller with RESULT_OK; declining just finishes, so the
 * caller gets the default cancelled result.
 */
package com.dordavo.wyfi.activities.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.fragements.WFMapsFragment;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class WFInvitationInfoActivity extends WFActionBarBaseActivity {
    @BindView(R.id.iv_profile_photo)
    ImageView mPhotoImageView;
    @BindView(R.id.txt_username)
    WFTextView txtUsername;
    @BindView(R.id.txt_network_desc)
    WFTextView txtDescription;

    private WFMapsFragment mMapsInvitation;
    private JSONObject inviterDict, networkDict;

    private NetworkObject network;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            inviterDict = new JSONObject(getIntent().getStringExtra("inviter"));
            networkDict = new JSONObject(getIntent().getStringExtra("network"));
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_invitation_info);
    }

    @Override
    protected void initUI()
    {
        ButterKnife.bind(this);

        // The map fragment comes from the layout, so it can be found once the content view has
        // been set.
        mMapsInvitation = (WFMapsFragment) getSupportFragmentManager().findFragmentById(R.id.mapInvitation);
        mMapsInvitation.showCurrentLocation();
        // The map takes a list, so the single invited network is wrapped in a one-element list.
        ArrayList<NetworkObject> results = new ArrayList<>();
        network = new NetworkObject();
        try {
            network.networkId = networkDict.getString("id");
            network.displayName = networkDict.getString("displayName");
            network.desc = networkDict.getString("desc");
            network.lat = networkDict.getDouble("lat");
            network.lng = networkDict.getDouble("lng");
            // Fields that are not in the network JSON get fixed values: the organisation name, a
            // tag type of -1 and PSK security.
            network.orgName = "WYFI";
            network.tagType = -1;
            network.encType = WFNetworkManager.EncMgmt.PSK;
        } catch (Exception e) {

        }
        results.add(network);
        mMapsInvitation.setMapData(results);

        try {
            txtUsername.setText(inviterDict.getString("firstName") + " " + inviterDict.getString("lastName"));
            txtDescription.setText(networkDict.getString("desc"));
            // The photo is optional; without a profilePhotoUrl key the image view keeps whatever
            // the layout gives it.
            if (inviterDict.has("profilePhotoUrl")) {
                Picasso.with(this)
                        .load(inviterDict.getString("profilePhotoUrl"))
                        .into(mPhotoImageView);
            }
        } catch (Exception e) {

        }

        // The camera moves to the network after 1500 ms, and only if the fragment is still
        // visible, so a map that was hidden in the meantime is left alone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMapsInvitation != null && mMapsInvitation.isVisible()) {
                    mMapsInvitation.moveCameraPosition(network);
                }
            }
        }, 1500);
    }

    @OnClick(R.id.btnYes)
    public void onAccept() {
        Intent intent = new Intent();
        // The caller receives the network built in initUI under the "network" key.
        intent.putExtra("network", network);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.btnNo)
    public void onCancel() {
        finish();
    }
}
