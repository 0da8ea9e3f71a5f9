/*
 * Lets the user share the connected Wi-Fi network with the backend, or edit a network they own
 * when one arrives in the "network" intent extra. initUI fills the form from that network or from
 * the connected network, its cached password and a preloaded tag type. It also shows a map sized
 * to the scroll view's height minus the details block. The verify button checks the fields and
 * asks for confirmation, then either sends an edit request or, for a new network, may first test
 * the password; test results arrive as local broadcasts with status 200, 201 or 202. A passed or
 * skipped test leads to taggingAndCreateNetwork, which may ask for a tag before saving with the
 * GPS fix, and a successful save opens the invite screen. The fields encType, tagType,
 * isSharePublic, progress and canAddNetwork carry state between these steps and their callbacks.
 */
package com.dordavo.wyfi.activities.secure;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dordavo.WFApplication;
import com.dordavo.monitor.WFWifiReceiver;
import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;
import com.dordavo.wyfi.activities.invitation.WFInviteActivity;
import com.dordavo.wyfi.fragements.WFMapsFragment;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.manager.WFGPSTracker;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.network.api.NetworkApi;
import com.dordavo.wyfi.network.request.NetworkApiRequest;
import com.dordavo.wyfi.network.response.NetworkApiResponse;
import com.dordavo.wyfi.network.response.NetworkJsonApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.views.widgets.button.WFImageButton;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WFCreateNetworkActivity extends WFActionBarBaseActivity {
    @BindView(R.id.scrollview_create)
    ScrollView scrollView;

    @BindView(R.id.layout_map)
    LinearLayout layoutMap;

    @BindView(R.id.layout_details)
    LinearLayout layoutDetails;

    /**
     * Looked up in initUI; onWindowFocusChanged uses it without a null check, so initUI must run
     * before the window first gains focus.
     */
    private WFMapsFragment mMapsSecure;

    /**
     * The network being edited. After a successful save or a 409 reply it is replaced by the saved
     * or existing network and passed to the invite screen.
     */
    private NetworkObject network;

    @BindView(R.id.editTextNetwork)
    EditText editTextNetwork;

    @BindView(R.id.editTextPassword)
    EditText editTextPassword;

    @BindView(R.id.switchShareType)
    Switch switchShareType;

    @BindView(R.id.spinnerType)
    Spinner spinnerType;

    @BindView(R.id.editTextDesc)
    EditText editTextDesc;

    @BindView(R.id.btnVerify)
    Button btnVerify;

    /**
     * Holds the spinner position itself, because the spinner listener stores the position
     * directly. The spinner's entries must therefore follow the type values, with position 0
     * meaning open (KeyMgmt.NONE).
     */
    private int encType;
    /**
     * True means public; the switch shows the inverse, since checked means private.
     */
    private boolean isSharePublic;
    private final int CODE_INVITE_ACTIVITY = 1;
    /**
     * Stays -1 until a preload succeeds. A value of 0 lets taggingAndCreateNetwork save without
     * asking; any other value, -1 included, opens the tag popup.
     */
    private int tagType;
    private Boolean isLoadedTagType;
    /**
     * Becomes true when a connection test reports status 200. The receiver then continues only on
     * a later 202, and nothing here sets it back to false.
     */
    private Boolean canAddNetwork = false;

    /**
     * The saving dialog opened by saveNewNetworkToServer; null means none is up. hideProgress and
     * the receiver close it.
     */
    private WFDialog progress = null;

    /**
     * Runs the delayed continuation after the original network comes back; every broadcast and
     * onDestroy clear its queue.
     */
    private Handler mHandler = new Handler();
    private WFWifiReceiver receiverWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is present only in edit mode; when it is absent, initUI takes the create path.
        if(getIntent().hasExtra("network")) {
            network = getIntent().getParcelableExtra("network");
        }

        // These defaults are set before setContentView. initUI reads network, encType and
        // isSharePublic and may overwrite isSharePublic for an owned private network, so the
        // defaults must be in place before it runs.
        progress = null;
        encType = WifiConfiguration.KeyMgmt.NONE; //default OPEN
        tagType = -1;
        isLoadedTagType = false;

        isSharePublic = true;

        setContentView(R.layout.activity_create_network);

        // scrollView is a bound field, so ButterKnife.bind in initUI must already have run by this
        // point; otherwise this call throws.
        final ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LinearLayout.LayoutParams paramsMap = (LinearLayout.LayoutParams) layoutMap.getLayoutParams();
                    // Example: a 1200 px scroll view with a 700 px details block gives the map 500
                    // px, so the map and the details together fill the scroll view's height.
                    paramsMap.height=scrollView.getHeight() - layoutDetails.getHeight();
                    layoutMap.setLayoutParams(paramsMap);
                    layoutMap.requestLayout();
                    // The listener removes itself after the first layout, so the height is set
                    // only once. Below API 16 the older removeGlobalOnLayoutListener name is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Binds the views and prepares the form in one of two modes. With a passed network it shows
     * that network's fields and a single map marker; otherwise it reads the connected network's
     * SSID, cached password and tag type.
     */
    @Override protected void initUI() {
        ButterKnife.bind(this);

        mMapsSecure = (WFMapsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapSecure);
        mMapsSecure.showCurrentLocation();

        btnVerify.setText(getString(R.string.activity_create_network_btn_share));
        setTitle(getString(R.string.activity_create_network_title_secure));

        if (network != null) {
            editTextNetwork.setText(network.displayName);
            editTextDesc.setText(network.desc);

            // Only the owner gets the update title and the stored share type. A non-owner still
            // sees the passed name and description, but onClickVerify treats their save as a new
            // network.
            if (network.isMine(WFCreateNetworkActivity.this)) {
                btnVerify.setText(getString(R.string.activity_create_network_btn_update));
                setTitle(getString(R.string.activity_create_network_btn_update));

                if (network.shareType!=null) {
                    // A share type other than "private", or a null one, keeps the default public
                    // setting.
                    if(network.shareType.equals("private"))
                        isSharePublic = false;
                }

            }

            mMapsSecure.setAvailableMapResize(true);

            ArrayList<NetworkObject> allNetworks = new ArrayList<NetworkObject>();
            allNetworks.add(network);
            mMapsSecure.setMapData(allNetworks);

            // The camera move is delayed 1500 ms and posted on a new Handler, not mHandler, so
            // neither the receiver nor onDestroy cancels it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapsSecure.moveCameraPosition(network);
                }
            }, 1500);

        } else {

            /** Synchrnonize active Network when I talk to back end **/
            WFNetworkManager.getInstance(this).synchronizeActiveNetwork();
            String ssid = WFNetworkManager.getInstance(this).getSsidByRemovedQuote();

            encType = WifiConfiguration.KeyMgmt.NONE;
            // Spinner position 0 is the open type, matching KeyMgmt.NONE.
            spinnerType.setSelection(encType);

            /** Checking is save Password or not **/
            String savedPassword = WFCacheManager.getInstance(null).getData(ssid);
            // A cached password is prefilled. createNetwork later skips the connection test if the
            // field still equals it.
            if(savedPassword != null) {
                editTextPassword.setText(savedPassword);
            }

            if(ssid != null) {
                // Quotes are stripped here, after the cache lookup above, which used the value
                // exactly as returned.
                ssid = ssid.replace("\"", "");
                editTextNetwork.setText(ssid);

                // The test-result receiver is registered only in create mode and only when an SSID
                // is known; onDestroy unregisters it in either mode.
                LocalBroadcastManager.getInstance(this).
                        registerReceiver(receiver, new IntentFilter("MonitoringSupplicantWifiStatus"));
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(WFGPSTracker.getInstance().canGetLocation()) {
                        mMapsSecure.moveCameraToAnyLocation(WFGPSTracker.getInstance().getLatitude(), WFGPSTracker.getInstance().getLongitude());
                    }
                }
            }, 1500);
            // Starts fetching the tag type now, so that it may be loaded by the time
            // taggingAndCreateNetwork checks isLoadedTagType.
            preLoadTagType();
        }

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored unchanged. In create mode, saveNewNetworkToServer and
                // createNetwork turn position 0 plus a typed password into PSK.
                encType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checked means private. If this call changes the state, the bound listener runs
        // onChecked, which derives isSharePublic again from the switch.
        switchShareType.setChecked(!isSharePublic);
        setShareTypeSwitchTheme();
    }

    /**
     * Asks the backend for the tag of the connected BSSID. Any outcome sets isLoadedTagType, so a
     * failed or unsuccessful reply leaves tagType as it was, -1 by default. Once loaded, the
     * method does nothing; while a request is still pending, another call sends a second one.
     */
    private void preLoadTagType() {
        if(!isLoadedTagType) {
            String bssid = WFNetworkManager.getInstance(this).getBssid();
            NetworkApi.getInstance(this).getNetworkTagByDevice(bssid, new Callback<NetworkApiResponse>() {
                @Override
                public void onResponse(Call<NetworkApiResponse> call, Response<NetworkApiResponse> responseParam) {
                    if (responseParam.isSuccessful()) {
                        NetworkApiResponse response = responseParam.body();
                        // A reply with success false still counts as loaded.
                        if(response.success) {
                            tagType = response.tagType;
                        }

                        isLoadedTagType = true;
                    } else {
                        WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(responseParam);
                        isLoadedTagType = true;
                    }
                }

                @Override
                public void onFailure(Call<NetworkApiResponse> call, Throwable t) {
                    WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(t);
                    isLoadedTagType = true;
                }
            });
        }
    }

    /**
     * Sends the new network with the connected SSID, BSSID and MAC, the form values, the share
     * type, tagType and the GPS fix. Without a location it only closes a dialog that is showing
     * and opens the location settings prompt.
     */
    private void saveNewNetworkToServer() {
        /** Synchrnonize active Network when I talk to back end **/
        WFNetworkManager.getInstance(this).synchronizeActiveNetwork();

        final String ssid = WFNetworkManager.getInstance(this).getSsidByRemovedQuote();
        final String bssid = WFNetworkManager.getInstance(this).getBssid();

        final String mac = WFNetworkManager.getInstance(this).getMacAddress();

        final String displayName = editTextNetwork.getText().toString();
        final String desc = editTextDesc.getText().toString();

        final String password = editTextPassword.getText().toString();

        if(WFGPSTracker.getInstance().canGetLocation()) {
            final double lat = WFGPSTracker.getInstance().getLatitude();
            final double lng = WFGPSTracker.getInstance().getLongitude();

            // hideProgress clears the field, so each save shows a fresh progress dialog.
            if(progress == null) {
                progress = WFDialog.showProgress(this, getString(R.string.activity_create_network_progress_saving));
            }

            Log.v(TAG, "adding new network");

            //no type chosen but a password was typed: send encryption type 3
            int correctEncType = encType;
            // Example: spinner at position 0 with password "abc" is sent as PSK, while any other
            // spinner choice is sent unchanged.
            if(encType == WifiConfiguration.KeyMgmt.NONE && (editTextPassword.getText().toString().length() > 0)) {
                correctEncType = WFNetworkManager.EncMgmt.PSK;
            }

            // This local shadows the field, so the callback's NetworkObject records the corrected
            // type, not the spinner position.
            final int encType = correctEncType;
            NetworkApi.getInstance(this).addNewNetwork(ssid, bssid, displayName, desc, correctEncType, password, (isSharePublic?"public" : "private"), tagType, mac, lat, lng, new Callback<WFBaseResponse>() {
                @Override
                public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> responseParam) {
                    // The dialog closes before the reply is read, whether the outcome is success,
                    // an error body or a 409.
                    hideProgress();

                    if (responseParam.isSuccessful()) {
                        WFBaseResponse response = responseParam.body();
                        // A 2xx reply with success false just returns: the dialog is gone, and no
                        // alert or result follows.
                        if(response.success) {
                            network = new NetworkObject(ssid, bssid, displayName, desc, encType, (isSharePublic?"public" : "private"), tagType, mac, lat, lng);
                            network.networkId = response.id;

                            //open activitiy to invite friends
                            sendInviteFriends(response.id);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        // Error bodies are parsed with a converter from the application's Retrofit
                        // builder, because body() holds a typed value only for successful replies.
                        Retrofit retrofit= WFApplication.getInstance().retrofitBuilder.build();
                        Converter<ResponseBody, NetworkJsonApiResponse> errorConverter = retrofit. responseBodyConverter(NetworkJsonApiResponse.class, new Annotation[0]);

                        try {
                            NetworkJsonApiResponse response = errorConverter.convert(responseParam.errorBody());
                            int status = responseParam.code();
                            // On 409 the server's copy replaces network, with its encType forced
                            // to open. It is passed on through its id field, where a fresh save
                            // uses response.id, and the screen still ends with RESULT_OK.
                            if(status == 409) {

                                //this network already exists, use the existing one
                                network = response.network;
                                network.encType = WifiConfiguration.KeyMgmt.NONE;

                                //open activitiy to invite friends
                                sendInviteFriends(network.id);

                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(responseParam);
                                WFDialog.showAlert(WFCreateNetworkActivity.this, responseParam.message());
                            }
                        } catch (Exception e) {
                            // An unparsable body, or a 409 reply without a network (which throws
                            // on the null), ends in the same generic alert.
                            WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(responseParam);
                            WFDialog.showAlert(WFCreateNetworkActivity.this, responseParam.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                    WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(t);
                    hideProgress();
                    WFDialog.showAlert(WFCreateNetworkActivity.this, t.getLocalizedMessage());
                }
            });

        } else {
            // Closes a dialog left over from an earlier attempt before the settings prompt
            // appears.
            if(progress != null) {
                if(progress.isShowing()) {
                    hideProgress();
                }
            }
            WFGPSTracker.getInstance().showSettingsAlert();
        }
    }

    /**
     * Opens the invite screen only for a non-null, non-empty id and passes the current network
     * with it. Callers finish this screen whether or not it opened; when it does open and returns
     * RESULT_OK, onActivityResult also finishes.
     */
    private void sendInviteFriends(String networkId) {
        if(networkId!=null) {
            if(networkId.length()>0) {
                Intent intent = new Intent(this, WFInviteActivity.class);
                intent.putExtra("networkId", networkId);
                intent.putExtra("network", network);
                startActivityForResult(intent,CODE_INVITE_ACTIVITY);
            }
        }
    }

    /**
     * Checked means private, so the flag is the inverse; the switch's text style then follows the
     * flag.
     */
    @OnCheckedChanged(R.id.switchShareType)
    protected void onChecked(boolean isChecked) {
        isSharePublic = !isChecked;
        setShareTypeSwitchTheme();
    }

    private void setShareTypeSwitchTheme() {
        if(isSharePublic) {
            switchShareType.setSwitchTextAppearance(this, R.style.SwitchShareTypePublicTextColor);
        } else {
            switchShareType.setSwitchTextAppearance(this, R.style.SwitchShareTypePrivateTextColor);
        }
    }

    /**
     * The name and the password must be non-empty before the confirmation dialog appears; sharing
     * an open connected network needs no password. Only the owner of the passed network goes to
     * the edit path.
     */
    @OnClick(R.id.btnVerify) public void onClickVerify(View view) {
        final String networkName = editTextNetwork.getText().toString();
        // Example: a new share from an open network named "Cafe" with an empty password passes the
        // check. Editing one's own network always needs a non-empty password.
        final boolean isOpenShare = !(network!=null && network.isMine(this))
                && WFNetworkManager.getInstance(this).getCurrentSecurityType() == WFNetworkManager.EncMgmt.NONE;

        if(networkName.length()>=1 && (editTextPassword.getText().toString().length()>=1 || isOpenShare)) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog
                    (this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.app_name))
                    .setContentText(String.format(getString(R.string.activity_create_network_code_password_confirm), networkName))
                    .setCancelText(getString(R.string.common_cancel))
                    .setConfirmText(getString(R.string.common_confirm))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Ownership is checked again on confirm, which picks between updating
                            // the passed network and the create path with its optional connection
                            // test.
                            sweetAlertDialog.dismiss();

                            //Create Network
                            if(network!=null && network.isMine(WFCreateNetworkActivity.this))
                                editExistingNetwork();
                            else
                                createNetwork();

                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
            sweetAlertDialog.show();
        } else {
            WFDialog.showAlert(this, getString(R.string.activity_create_network_code_fill_fields));
        }
    }

    /**
     * Updates the passed network by networkId. It sends the typed password and description, the
     * switch's share type, and the tag and coordinates already stored on the network; the name
     * field is not sent. The progress dialog is local and closes in both callbacks before the
     * outcome is handled.
     */
    private void editExistingNetwork() {
        /** Synchrnonize active Network when I talk to back end **/
        WFNetworkManager.getInstance(this).synchronizeActiveNetwork();

        final String password = editTextPassword.getText().toString();
        final String desc = editTextDesc.getText().toString();

        Log.v(TAG, "updating new network");

        //Network Edit Request
        NetworkApiRequest request = new NetworkApiRequest();
        request.password = password;
        request.shareType = isSharePublic ? "public" : "private";
        request.tagType = network.tagType;
        request.desc = desc;
        request.lat = network.lat;
        request.lng = network.lng;

        final WFDialog dialog = WFDialog.showProgress(this, getString(R.string.activity_create_network_progress_saving));

        NetworkApi.getInstance(this).editNetwork(network.networkId, request, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> responseParam) {
                dialog.dismiss();
                if (responseParam.isSuccessful()) {
                    WFBaseResponse response = responseParam.body();
                    // Any 2xx reply counts as success here; the body's success flag is not read.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(responseParam);
                    WFDialog.showAlert(WFCreateNetworkActivity.this, responseParam.message());
                }
            }

            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                dialog.dismiss();
                WFErrorUtils.getInstance(WFCreateNetworkActivity.this).onFail(t);
                WFDialog.showAlert(WFCreateNetworkActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Decides whether the typed password must pass a connection test before tagging and saving.
     */
    private void createNetwork() {
        /** Synchrnonize active Network when I talk to back end **/
        WFNetworkManager.getInstance(this).synchronizeActiveNetwork();

        String ssid = WFNetworkManager.getInstance(this).getSsidByRemovedQuote();
        // The cache is keyed by the connected SSID, not by the name field, so editing the display
        // name does not affect the match.
        final String savedPassword = WFCacheManager.getInstance(null).getData(ssid);

        // Example: the cache holds "abc" and the field holds "abc", so the test is skipped. With
        // "abcd" in the field, the code falls through to the test.
        if(savedPassword!=null && savedPassword.equals(editTextPassword.getText().toString())) {
            taggingAndCreateNetwork(); //do not have to test for supplicant state
        } else if(WFNetworkManager.getInstance(this).getCurrentSecurityType() == WFNetworkManager.EncMgmt.NONE
                && editTextPassword.getText().toString().isEmpty()) {
            //open network and empty password field
            taggingAndCreateNetwork(); //do not have to test for supplicant state
        } else {
            //no type chosen but a password was typed: send encryption type 3
            int correctEncType = encType;
            if(encType == WifiConfiguration.KeyMgmt.NONE && (editTextPassword.getText().toString().length() > 0)) {
                correctEncType = WFNetworkManager.EncMgmt.PSK;
            }

            //test connecting to the new network
            final boolean canVerify = WFNetworkManager.getInstance(WFCreateNetworkActivity.this).verifyNewNetwork(correctEncType, ssid, editTextPassword.getText().toString());
            if(canVerify) {
                taggingAndCreateNetwork();
            }
        }
    }

    /**
     * Stops receiverWifi's broadcasts, unregisters it from both the local and the global broadcast
     * manager, then clears the field so that later calls do nothing.
     */
    private void stopWifiReceiver() {
        if(receiverWifi!=null) {
            receiverWifi.stopBroadcastMessage(this);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWifi);
            unregisterReceiver(receiverWifi);
            receiverWifi = null;
        }
    }

    /**
     * Clears the progress field, so the next save shows a new dialog.
     */
    private void hideProgress() {
        if(progress!=null) {
            if (progress.isShowing()) {
                // Only a showing dialog is dismissed, with its animation; the field is cleared in
                // either case.
                progress.dismissWithAnimation();
            }
            progress = null;
        }
    }

    /**
     * Catches any exception thrown while launching an activity and only logs it, so callers such
     * as sendInviteFriends carry on to setResult and finish even when the launch fails.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            Log.d(TAG, "Ooops startActivityForResult from Google Play Service Crashed");
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an invite screen returning RESULT_OK closes this one with RESULT_OK; every other
        // request code or result goes to the base class.
        if(requestCode == CODE_INVITE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change in both modes and recenters on the GPS fix when one exists,
        // including when a passed network is shown.
        if(mMapsSecure.isVisible()) {
            mMapsSecure.showCurrentLocation();
            if(WFGPSTracker.getInstance().canGetLocation()) {
                mMapsSecure.moveCameraToAnyLocation(WFGPSTracker.getInstance().getLatitude(), WFGPSTracker.getInstance().getLongitude());
            }
        }
    }

    @Override public void onDestroy() {
        // Unregistering happens in both modes; LocalBroadcastManager ignores a receiver that was
        // never registered.
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(receiver);
        stopWifiReceiver();
        // Clearing mHandler drops a pending 7 s continuation, so no save starts after the screen
        // is gone.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * super is not called, so back does nothing. The screen closes through the finish calls that
     * follow a save, an edit or an invite result.
     */
    @Override
    public void onBackPressed() {
        //prevent button back
    }

    /**
     * Receives the connection test's broadcasts. A 200 marks the password good and restores the
     * original network, and a 201 alerts the user and restores it too. A 202 either continues to
     * tagging and saving after 7 s or reports that no connection was made.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            // 200: test succeeded, 201: test failed, 202: original network recovered
            int status = intent.getIntExtra("status", 200);
            // A status extra that is missing reads as 200, the passing case.
            if(mHandler != null) {
                // Every broadcast cancels pending work first, so a repeated 202 restarts the 7 s
                // wait instead of saving twice.
                mHandler.removeCallbacksAndMessages(null);
            }

            if(status == 202) {
                Log.v(TAG, "recovered network");
                // stopWifiReceiver runs on 202 and 201 but not on 200, which is followed by the
                // restore step.
                stopWifiReceiver();

                // True only if some earlier broadcast in this activity carried 200.
                if(canAddNetwork) {
                    //wait 7s, continue to process
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            taggingAndCreateNetwork();
                        }
                    },7000);
                } else {
                    hideProgress();
                    WFDialog.showAlert(WFCreateNetworkActivity.this, "Cannot connect to Wi-Fi network");
                }
            } else if(status == 201) {
                Log.v(TAG, "failed test WIFI");
                stopWifiReceiver();

                hideProgress();
                WFDialog.showAlert(WFCreateNetworkActivity.this, "Please enter correct Wi-Fi password");
                // After a failed test, the temporary network is removed and the previous one
                // restored, just as after a passing test.
                WFNetworkManager.getInstance(WFCreateNetworkActivity.this).removeTemporaryNetwork();
                WFNetworkManager.getInstance(WFCreateNetworkActivity.this).recoveringOriginalNetwork();
            } else if(status == 200) {
                Log.v(TAG, "success test Wi-Fi");
                canAddNetwork = true;

                // The save does not start here; it starts only on a later 202.
                WFNetworkManager.getInstance(WFCreateNetworkActivity.this).removeTemporaryNetwork();
                WFNetworkManager.getInstance(WFCreateNetworkActivity.this).recoveringOriginalNetwork();
            }
        }
    };

    /**
     * Saves at once when tagType is 0. Otherwise it shows a tag popup whose six buttons each set
     * tagType and then save; a -1 from a failed preload also shows the popup.
     */
    private void taggingAndCreateNetwork() {
        // If no preload has finished, this starts one and returns without saving. The save then
        // runs only on a later call, after loading ends.
        if(!isLoadedTagType) {
            preLoadTagType();
            return;
        }
        if(tagType == 0) {
            saveNewNetworkToServer();
        } else {
            //open a popup, asking user to choose tag
            View popupTagLayout = getLayoutInflater().inflate(R.layout.view_popup_tag, null);

            final WFImageButton btnHome = popupTagLayout.findViewById(R.id.buttonTagHome);
            WFImageButton btnWork = popupTagLayout.findViewById(R.id.buttonTagWork);
            WFImageButton btnPublic = popupTagLayout.findViewById(R.id.buttonTagPublic);
            WFImageButton btnHotspot = popupTagLayout.findViewById(R.id.buttonTagHotspot);
            WFImageButton btnOnboard = popupTagLayout.findViewById(R.id.buttonTagOnboard);
            WFImageButton btnOther = popupTagLayout.findViewById(R.id.buttonTagOther);
            RelativeLayout layoutBG = popupTagLayout.findViewById(R.id.layoutBG);

            final Dialog popupDialog = new Dialog(this, R.style.MaterialDialogPopup);
            popupDialog.setContentView(popupTagLayout);
            // Cancelable, so back closes the popup without saving and tagType keeps its value.
            popupDialog.setCancelable(true);
            popupDialog.getWindow().setLayout(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            popupDialog.getWindow().setGravity(Gravity.CENTER);
            popupDialog.show();

            // tag types: 0 home, 1 work, 2 public venue, 3 hotspot, 4 onboard, 5 other
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button closes the popup before saving, so the save's progress dialog is
                    // the only one showing. The chosen tag stays in tagType if the save has to be
                    // retried.
                    popupDialog.dismiss();
                    tagType = 0;

                    saveNewNetworkToServer();
                }
            });

            btnWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    tagType = 1;

                    saveNewNetworkToServer();
                }
            });

            btnPublic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    tagType = 2;

                    saveNewNetworkToServer();
                }
            });

            btnHotspot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    tagType = 3;

                    saveNewNetworkToServer();
                }
            });

            btnOnboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    tagType = 4;

                    saveNewNetworkToServer();
                }
            });

            btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                    tagType = 5;

                    saveNewNetworkToServer();
                }
            });

            layoutBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the background only closes the popup; no save starts.
                    popupDialog.dismiss();
                }
            });
        }
    }
}
