/*
 * Shows the details of one shared Wi-Fi network passed in the intent: name, share type, sharer,
 * distance and a map centred on it. initUI reads the network, fills the views and the map
 * fragment, and picks the actions based on whether the user owns the network. The owner can edit
 * it or invite friends, and anyone else can install it. An OK result from the edit or invite
 * screen is passed back to this screen's caller, and the screen then closes.
 */
package com.dordavo.wyfi.activities.home;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.activities.invitation.WFInviteActivity;
import com.dordavo.wyfi.activities.secure.WFCreateNetworkActivity;
import com.dordavo.wyfi.fragements.WFMapsFragment;
import com.dordavo.wyfi.manager.WFGPSTracker;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.WFWifiObject;
import com.dordavo.wyfi.utils.WFNetworkUtils;
import com.dordavo.wyfi.views.widgets.button.WFButton;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WFMoreActivity extends WFActionBarBaseActivity {


    @BindView(R.id.txtvNetworkName)
    WFTextView txtvNetworkName;
    @BindView(R.id.btnEdit)
    WFButton btnEdit;
    @BindView(R.id.imgvSharer)
    CircleImageView imgvSharer;
    @BindView(R.id.txtvSharer)
    WFTextView txtvSharer;
    @BindView(R.id.txtvPassword)
    WFTextView txtvPassword;
    @BindView(R.id.txtvShareType)
    WFTextView txtvShareType;
    @BindView(R.id.btnDistance)
    WFButton btnDistance;
    @BindView(R.id.btnCTA)
    WFButton btnCTA;

    /**
     * These request codes tell apart the two child screens' results in onActivityResult.
     */
    private final int CODE_INVITE_ACTIVITY = 1;
    private final int CODE_CREATE_NETWORK_ACTIVITY = 2;

    WFMapsFragment mMapsFragment;
    private WFWifiObject mWifiObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
    }

    @Override
    protected void initUI() {
        // Binding has to come first, because every view field used below is null until then.
        ButterKnife.bind(this);
        setTitle(getString(R.string.activity_more_title));
        // The caller must supply a Parcelable WFWifiObject under the key "network". Without the
        // extras, getExtras returns null and this line throws.
        mWifiObject = getIntent().getExtras().getParcelable("network");

        // The map fragment must be declared in activity_more with this id.
        mMapsFragment = (WFMapsFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentOnMoreActivity);
        mMapsFragment.setAvailableMapResize(true);
        mMapsFragment.showCurrentLocation();


        // The map receives a list holding only this network, so it shows a single entry.
        ArrayList<NetworkObject> allNetworks = new ArrayList<>();
        allNetworks.add(mWifiObject.network);
        mMapsFragment.setMapData(allNetworks);

        // The Handler is created on the calling thread's looper, so the camera moves on that
        // thread after 1500 ms. Until then the Runnable keeps the activity reachable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMapsFragment.moveCameraPosition(mWifiObject.network);
            }
        }, 1500);

        txtvNetworkName.setText(mWifiObject.network.displayName);

        // Only the exact lowercase "public" counts as public, and every other value is shown as
        // Private. A null shareType throws here.
        if (mWifiObject.network.shareType.equals("public")) {
            txtvShareType.setText("Public");
            txtvShareType.setTextColor(ContextCompat.getColor(this, R.color.colorShareTypePublic));
        } else {
            txtvShareType.setText("Private");
            txtvShareType.setTextColor(ContextCompat.getColor(this, R.color.colorShareTypePrivate));
        }

        // The image loads only for a non-empty URL. Otherwise imgvSharer keeps whatever the layout
        // gives it.
        if (mWifiObject.network.authorProfile != null && mWifiObject.network.authorProfile.length() > 0) {
            Picasso.with(this)
                    .load(mWifiObject.network.authorProfile)
                    .into(imgvSharer);
        }

        txtvSharer.setText(mWifiObject.network.authorFullName);
        if (WFGPSTracker.getInstance().canGetLocation()) {

            // The provider name is left empty because these Location objects serve only for the
            // distance calculation.
            Location deviceLocation = new Location("");
            deviceLocation.setLatitude(WFGPSTracker.getInstance().getLatitude());
            deviceLocation.setLongitude(WFGPSTracker.getInstance().getLongitude());
            Location networkLocation = new Location("");
            networkLocation.setLatitude(mWifiObject.network.lat);
            networkLocation.setLongitude(mWifiObject.network.lng);

            // distanceTo returns metres, and the factor 0.000621371 converts them to miles. For
            // example, 2414 m gives about 1.49999 miles, shown as "1.5 Miles Away". String.format
            // uses the default locale, so the decimal separator can vary.
            float distanceInMeters = deviceLocation.distanceTo(networkLocation);
            btnDistance.setText(String.format("%.1f Miles Away", distanceInMeters * 0.000621371));


        } else {
            // When no location is available, a fixed label is shown in place of a distance.
            btnDistance.setText("In Range");
        }

        // Ownership decides both whether Edit is shown and the CTA label. onBtnCTA checks it
        // again, so the label and the action agree.
        if (mWifiObject.network.isMine(this)) {
            btnEdit.setVisibility(View.VISIBLE);
            btnCTA.setText(getString(R.string.activity_more_btn_share));
        } else {
            btnEdit.setVisibility(View.GONE);
            btnCTA.setText(getString(R.string.activity_more_btn_install));
        }


        txtvPassword.setText("12345678");
    }

    @OnClick(R.id.btnEdit)
    public void onBtnEdit(View view) {
        Intent intent = new Intent(this, WFCreateNetworkActivity.class);
        intent.putExtra("network", mWifiObject.network);
        startActivityForResult(intent, CODE_CREATE_NETWORK_ACTIVITY);
    }

    @OnClick(R.id.btnDistance)
    public void onBtnDistance(View view) {
        // Builds a destination query from the network's coordinates, for example lat 40.5 and lng
        // -73.25 give "daddr=40.5,-73.25". The ACTION_VIEW intent then lets a maps app or browser
        // open it.
        String address = "daddr="+String.valueOf( mWifiObject.network.lat)+","+String.valueOf(mWifiObject.network.lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +address));
        startActivity(intent);
    }

    @OnClick(R.id.btnCTA)
    public void onBtnCTA(View view) {
        // The owner is sent to invite friends, and anyone else starts the download of this
        // network's information by its id.
        if (mWifiObject.network.isMine(this)) {
            sendInviteFriends(mWifiObject.network.networkId);
        } else {
            // Install network
            WFNetworkUtils.getInstance(this).downloadNetworkInformation(mWifiObject.network.networkId);
        }
    }

    private void sendInviteFriends(String networkId) {
        // A null or empty id returns silently, without starting the invite screen.
        if (networkId == null || networkId.length() <= 0) {
            return;
        }
        Intent intent = new Intent(this, WFInviteActivity.class);
        intent.putExtra("networkId", networkId);
        intent.putExtra("network", mWifiObject.network);
        startActivityForResult(intent, CODE_INVITE_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either child closing with RESULT_OK makes this screen pass RESULT_OK on and finish. Any
        // other result leaves it open.
        if (requestCode == CODE_INVITE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
        if (requestCode == CODE_CREATE_NETWORK_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
    }
}
