package com.dordavo.wyfi.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.dordavo.monitor.WFWifiReceiver;
import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.network.api.NetworkApi;
import com.dordavo.wyfi.network.response.NetworkRawApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads a network's information and installs it as a WiFi configuration on the device.
 */
public class WFNetworkUtils {
    /**
     * One shared instance, which getInstance creates once.
     */
    private static WFNetworkUtils instance;
    private Context mContext;
    private WFWifiReceiver mReceiverWifi;

    public WFNetworkUtils(Context context) {
        mContext = context;
    }

    public static WFNetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WFNetworkUtils(context);
        }
        // The context is replaced on every call, so the last caller's application context is the
        // one that later callbacks use; no screen is kept.
        instance.setContext(context);
        return instance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public void downloadNetworkInformation(String networkId) {
        // Runs asynchronously. The callbacks read mContext when they fire, not when the download
        // starts.
        NetworkApi.getInstance(mContext).downloadNetworkInfo(networkId, new Callback<NetworkRawApiResponse>() {
            @Override
            public void onResponse(Call<NetworkRawApiResponse> call, Response<NetworkRawApiResponse> httpResponse) {
                if (httpResponse.isSuccessful()) {
                    NetworkRawApiResponse response = httpResponse.body();

                    // Watch supplicant state changes while the downloaded network is installed; one
                    // receiver, registered at the first download, serves every later one.
                    if (mReceiverWifi == null) {
                        mReceiverWifi = new WFWifiReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        // The receiver is registered before the network is installed, so supplicant
                        // changes caused by joining it are delivered.
                        mContext.registerReceiver(mReceiverWifi, intentFilter);
                    }
                    mReceiverWifi.restartCheckingStatus();
                    int encType = response.network.EncryptionType;
                    WFNetworkManager.getInstance(mContext).installConferenceWiFi(encType, response.network.SSID_STR, response.network.Password);
                } else {
                    // Non-2xx replies and transport failures both go to the shared error handler.
                    WFErrorUtils.getInstance(mContext).onFail(httpResponse);
                }
            }

            @Override
            public void onFailure(Call<NetworkRawApiResponse> call, Throwable t) {
                WFErrorUtils.getInstance(mContext).onFail(t);
            }
        });
    }

}
